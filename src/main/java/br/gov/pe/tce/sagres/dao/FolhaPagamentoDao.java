/*
 * Keeps the FolhaPagamento being edited. persistir and remover only queue it in DaoBase, and
 * salvar writes every queued change in one transaction. validar first returns the first Bean
 * Validation message of this folha or of any queued new folha. It then rejects a folha that
 * matches a saved one in servidor, cargo, type, month and year.
 */
package br.gov.pe.tce.sagres.dao;

import br.gov.pe.tce.sagres.entity.FolhaPagamento;
import br.gov.pe.tce.sagres.gui.MainFrame;

/**
 * Persistência do cadastro de folhas de pagamento (FolhaPagamentoCadastro).
 */
public class FolhaPagamentoDao extends DaoBase<FolhaPagamento> {

    private FolhaPagamento entidade;

    public FolhaPagamento getEntidade() {
        return entidade;
    }

    public void setEntidade(FolhaPagamento entidade) {
        this.entidade = entidade;
    }

    /** Registra a folha nova; é gravada no salvar(). */
    public void persistir() {
        registrarNovo(entidade);
    }

    @Override
    protected void carimbar(FolhaPagamento folha) {
        folha.setAnoReferencia(getAnoReferencia());
        folha.setMesReferencia(getMesReferencia());
        folha.setUnidadeGestora(MainFrame.unidadeGestora);
    }

    /** A exclusão fica pendente até o salvar(). */
    public void remover() {
        marcarExclusao(entidade);
    }

    public String validar() {
        if (entidade == null || isRemovido(entidade)) {
            return null;
        }
        String erro = validarComNovos(entidade);
        if (erro != null) {
            return erro;
        }
        // A new folha passes -1 as its id so that no saved row is excluded. Queued new folhas are
        // compared only with saved rows, not with each other.
        long iguais = contar("select count(f) from FolhaPagamento f where f.servidor = ?1 and f.cargo = ?2"
                + " and f.tipoFolha = ?3 and f.mesFolha = ?4 and f.anoFolha = ?5 and f.id <> ?6",
                entidade.getServidor(), entidade.getCargo(), entidade.getTipoFolha(), entidade.getMesFolha(),
                entidade.getAnoFolha(), isNovo(entidade) ? -1 : entidade.getId());
        return iguais > 0 ? "Aten\u00e7\u00e3o! Voc\u00ea est\u00e1 duplicando um registro j\u00e1 cadastrado." : null;
    }

    public void salvar() {
        efetivar();
    }
}
