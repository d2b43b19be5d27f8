/*
 * Holds the Cargo edited on the cargo screen and uses DaoBase to queue its insertion (prepareNew)
 * or deletion (remove) until commit writes every queued change in one transaction. validate and
 * validateRemoval return a message for the user, or null when the step may go on.
 */
package br.gov.pe.tce.sagres.controller;

import br.gov.pe.tce.sagres.dao.DaoBase;
import br.gov.pe.tce.sagres.entity.Cargo;

/**
 * Persistência do cadastro de cargos (CargoCadastro).
 */
public class CargoController extends DaoBase<Cargo> {

    private Cargo entity;

    public Cargo getEntity() {
        return entity;
    }

    public void setEntity(Cargo entity) {
        this.entity = entity;
    }

    /** Registra o cargo novo; é gravado no commit(). */
    public void prepareNew() {
        registrarNovo(entity);
    }

    @Override
    protected void carimbar(Cargo cargo) {
        cargo.setAnoReferencia(getAnoReferencia());
        cargo.setMesReferencia(getMesReferencia());
    }

    /** O cargo não pode ser removido se um histórico funcional ou uma folha o usa. */
    public String validateRemoval() {
        // A cargo that is only queued as new has no saved row for others to reference, so removing
        // it just drops it from the queue.
        if (entity == null || isNovo(entity)) {
            return null;
        }
        if (contar("select count(h) from HistoricoFuncional h where h.cargo.id = ?1", entity.getId()) > 0
                || contar("select count(f) from FolhaPagamento f where f.cargo.id = ?1", entity.getId()) > 0) {
            return "O cargo n\u00e3o pode ser removido: existe hist\u00f3rico funcional ou folha de pagamento vinculada a ele.";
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
        erro = erro != null ? erro : exigir(entity.getNumero(), "O c\u00f3digo do cargo");
        erro = erro != null ? erro : exigir(entity.getNome(), "O nome do cargo");
        if (erro != null) {
            return erro;
        }
        // A new cargo has no id yet, so -1 keeps c.id <> ?2 from excluding any saved row. The loop
        // then counts the other queued new cargos: two new rows both coded 0001 give iguais = 1
        // and the message.
        long iguais = contar("select count(c) from Cargo c where c.numero = ?1 and c.id <> ?2",
                entity.getNumero(), isNovo(entity) ? -1 : entity.getId());
        for (Object outro : getNovos()) {
            if (outro != entity && entity.getNumero().equals(((Cargo) outro).getNumero())) {
                iguais++;
            }
        }
        return iguais > 0 ? "Aten\u00e7\u00e3o! Voc\u00ea n\u00e3o pode repetir o c\u00f3digo do cargo." : null;
    }

    public void commit() {
        efetivar();
    }
}
