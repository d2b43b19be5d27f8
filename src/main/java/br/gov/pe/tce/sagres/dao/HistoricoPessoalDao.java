/*
 * Lists a servidor's personal history by change date through DaoDoServidor and stamps new entries
 * with the current UG and reference period.
 */
package br.gov.pe.tce.sagres.dao;

import br.gov.pe.tce.sagres.entity.HistoricoPessoal;
import br.gov.pe.tce.sagres.gui.MainFrame;

/**
 * Persistência do histórico pessoal de um servidor (ServidorPanel e CadHistoricoPessoal).
 */
public class HistoricoPessoalDao extends DaoDoServidor<HistoricoPessoal> {

    public HistoricoPessoalDao() {
        super(HistoricoPessoal.class, "dataAlteracao");
    }

    @Override
    protected void carimbar(HistoricoPessoal historico) {
        historico.setAnoReferencia(getAnoReferencia());
        historico.setMesReferencia(getMesReferencia());
        historico.setUnidadeGestora(MainFrame.unidadeGestora);
    }

    @Override
    protected String validarCampos(HistoricoPessoal h) {
        // Only the change date is checked here. DaoDoServidor.validar runs Bean Validation first
        // and calls this only when that passes.
        return exigir(h.getDataAlteracao(), "A data de altera\u00e7\u00e3o");
    }
}
