package br.gov.pe.tce.sagres.consulta;

/**
 * Esta classe monta o query com as colunas necessárias
 * no resultado para
 * a exportação da folha de pagamento.
 */
public class PayrollQuery {

    /**
     * Gera a consulta a ser realizada no BD para
     * gerar a folha de pagamento.
     *
     */
    public static String payrollQuery(String mes, String ano) {
        // Only integers reach the SQL, because the year and month pass through Integer.parseInt
        // after trimming. Non-numeric text throws NumberFormatException and null throws
        // NullPointerException before any query is built. Rows are sorted by the aliases from the
        // select list.
        return "SELECT FP.VL_VENCIMENTOBASE " +
                "AS VENCIMENTOBASE, " +
                "FP.VL_REMUNERACAOTOTAL " +
                "AS REMUNERACAOTOTAL, " +
                "FP.VL_REMUNERACAOLIQUIDA " +
                "AS REMUNERACAOLIQUIDA, " +
                "SP.NU_CPF AS CPF, " +
                "SP.NO_SERVIDOR " +
                "AS NOMESERVIDOR, " +
                "SP.NU_MATRICULA " +
                "AS MATRICULASERVIDOR, " +
                "TF.DE_TIPOFOLHA " +
                "AS TIPOFOLHA, " +
                "UG.DE_UGESTORA " +
                "AS NOMEUG " +
                "FROM TCE.FOLHA_PAGAMENTO FP " +
                "LEFT JOIN TCE.SERVIDOR_PENSIONISTA SP ON SP.ID_SERVIDOR = " +
                "FP.ID_SERVIDOR LEFT JOIN TCE.TIPO_FOLHA TF ON " +
                "FP.ID_TIPOFOLHA = TF.ID_TIPOFOLHA LEFT JOIN TCE.UGestora UG " +
                "ON FP.ID_UGESTORA = UG.id_UGestora WHERE FP.DT_ANOREFERENCIA = " +
                Integer.parseInt(ano.trim())
                + " AND FP.DT_MESREFERENCIA = " + Integer.parseInt(mes.trim())
                + " ORDER BY TIPOFOLHA, NOMESERVIDOR, CPF, MATRICULASERVIDOR";
    }
}
