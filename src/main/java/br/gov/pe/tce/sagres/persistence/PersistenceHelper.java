/*
 * Keeps the lotação being edited in entity and maps the dialog's actions onto DaoBase. persist
 * registers it as new, remove marks it for deletion, and commit writes everything through
 * efetivar. carimbar stamps each lotação with the reference year and month. The two validate
 * methods return an error message, or null when the action may go ahead.
 */
package br.gov.pe.tce.sagres.persistence;

import br.gov.pe.tce.sagres.dao.DaoBase;
import br.gov.pe.tce.sagres.entity.Lotacao;

/**
 * Persistência do cadastro de lotações (LotacaoCadastroDialog).
 */
public class PersistenceHelper extends DaoBase<Lotacao> {

    private Lotacao entity;

    public Lotacao getEntity() {
        return entity;
    }

    public void setEntity(Lotacao entity) {
        this.entity = entity;
    }

    /** Registra a lotação nova; é gravada no commit(). */
    public void persist() {
        registrarNovo(entity);
    }

    @Override
    protected void carimbar(Lotacao lotacao) {
        lotacao.setAnoReferencia(getAnoReferencia());
        lotacao.setMesReferencia(getMesReferencia());
    }

    /** A lotação não pode ser removida se um histórico funcional a usa. */
    public String validateRemoval() {
        // A lotação that is absent or not yet stored cannot be referenced by any history, so
        // removal is allowed.
        if (entity == null || isNovo(entity)) {
            return null;
        }
        if (contar("select count(h) from HistoricoFuncional h where h.lotacao.id = ?1", entity.getId()) > 0) {
            return "A lota\u00e7\u00e3o n\u00e3o pode ser removida: existe hist\u00f3rico funcional vinculado a ela.";
        }
        return null;
    }

    public void remove() {
        marcarExclusao(entity);
    }

    public String validate() {
        if (entity == null || isRemovido(entity)) {
            return null;
        }
        String erro = validarComNovos(entity);
        if (erro != null) {
            return erro;
        }
        // A new lotação has no stored row to exclude, so -1 is passed as the id. Pending new
        // lotações are counted next: for example, one stored and one pending lotação with the same
        // code give 2, and the message is returned.
        long iguais = contar("select count(l) from Lotacao l where l.codigo = ?1 and l.id <> ?2",
                entity.getCodigo(), isNovo(entity) ? -1 : entity.getId());
        for (Object outra : getNovos()) {
            if (outra != entity && entity.getCodigo().equals(((Lotacao) outra).getCodigo())) {
                iguais++;
            }
        }
        return iguais > 0 ? "Aten\u00e7\u00e3o! Voc\u00ea n\u00e3o pode repetir o c\u00f3digo da lota\u00e7\u00e3o." : null;
    }

    public void commit() {
        efetivar();
    }
}
