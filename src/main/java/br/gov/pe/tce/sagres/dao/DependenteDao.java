/*
 * Lists a servidor's dependents by inclusion date through DaoDoServidor and stamps new ones with
 * the current UG and reference period. After Bean Validation passes, it requires the name, birth
 * date and inclusion date.
 */
package br.gov.pe.tce.sagres.dao;

import br.gov.pe.tce.sagres.entity.Dependente;
import br.gov.pe.tce.sagres.gui.MainFrame;

/**
 * Persistência dos dependentes de um servidor (ServidorPanel e CadDependente).
 */
public class DependenteDao extends DaoDoServidor<Dependente> {

    public DependenteDao() {
        super(Dependente.class, "dataInclusao");
    }

    @Override
    protected void carimbar(Dependente dependente) {
        dependente.setAnoReferencia(getAnoReferencia());
        dependente.setMesReferencia(getMesReferencia());
        dependente.setUnidadeGestora(MainFrame.unidadeGestora);
    }

    @Override
    protected String validarCampos(Dependente d) {
        // The chain stops at the first missing field, so only one message is returned.
        String erro = exigir(d.getNome(), "O nome do dependente");
        erro = erro != null ? erro : exigir(d.getDataNascimento(), "A data de nascimento");
        return erro != null ? erro : exigir(d.getDataInclusao(), "A data de inclus\u00e3o");
    }
}
