package br.gov.pi.tce.sagres.utils;

import br.gov.pi.tce.sagres.utils.objdatasource.ColecaoDataSource;

import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Gera relatórios JasperReports. O modelo "nome.jrxml" é compilado em tempo de
 * execução, a partir da pasta de execução do programa (caminho relativo, ex.: "reports/relCvd").
 */
public class GeradorRelatorio {

    /**
     * Preenche o relatório com a coleção informada.
     *
     * @param exibir true para mostrar o relatório no visualizador
     * @return o relatório preenchido
     */
    public static JasperPrint gerar(ColecaoDataSource dados, String relatorio, Map parametros, boolean exibir) throws JRException {
        JasperPrint impressao = JasperFillManager.fillReport(compilar(relatorio), converterParametros(parametros), dados);
        if (exibir) {
            JasperViewer.viewReport(impressao, false);
        }
        return impressao;
    }

    /** Compila o modelo "relatorio.jrxml". */
    static JasperReport compilar(String relatorio) throws JRException {
        return JasperCompileManager.compileReport(relatorio + ".jrxml");
    }

    /** Copia os parâmetros (chaves de qualquer tipo, ou nenhum) para o mapa do JasperReports. */
    static Map<String, Object> converterParametros(Map parametros) {
        Map<String, Object> resultado = new HashMap<String, Object>();
        if (parametros != null) {
            for (Object chave : parametros.keySet()) {
                resultado.put(String.valueOf(chave), parametros.get(chave));
            }
        }
        return resultado;
    }
}
