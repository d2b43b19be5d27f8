package br.gov.pe.tce.sagres.dao;

import br.gov.pe.tce.sagres.entity.HistoricoFuncional;
import br.gov.pe.tce.sagres.gui.MainFrame;

/**
 * Persistência do histórico funcional de um servidor (ServidorPanel e CadHistoricoFuncional).
 */
public class HistoricoFuncionalDao extends DaoDoServidor<HistoricoFuncional> {

    public HistoricoFuncionalDao() {
        super(HistoricoFuncional.class, "dataAlteracao");
    }

    @Override
    protected void carimbar(HistoricoFuncional historico) {
        historico.setAnoReferencia(getAnoReferencia());
        historico.setMesReferencia(getMesReferencia());
        historico.setUnidadeGestora(MainFrame.unidadeGestora);
    }

    /** O histórico funcional tem anotações de validação para os campos obrigatórios. */
    @Override
    protected String validarCampos(HistoricoFuncional h) {
        return null;
    }
}
