package br.gov.pe.tce.sagres.util;

/**
 * Linha do relatório de processamento (relProcessamentoExp): uma mensagem de log.
 */
public class ExportReportRow {

    private String linha;

    public ExportReportRow(String linha) {
        this.linha = linha;
    }

    public String getLinha() {
        return linha;
    }
}
