package br.gov.pi.tce.sagres.utils;

import br.gov.pi.tce.sagres.utils.objdatasource.ColecaoDataSource;

import java.awt.Dialog;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.log4j.Logger;

/**
 * Thread que preenche um relatório JasperReports e o exibe no JasperViewer.
 * Uso: um dos métodos configurarRelatorio(...), opcionalmente setBarraProgresso(...), e start().
 * Os dados vêm de uma conexão JDBC (com a consulta do próprio modelo ou com a consulta SQL
 * informada) ou de uma coleção de objetos.
 */
public class ExibeRelThread extends Thread {

    private static final Logger logger = Logger.getLogger(ExibeRelThread.class);
    private String relatorio;
    private Map parametros;
    private String consulta;
    private String url;
    private String driver;
    private String usuario;
    private String senha;
    private ColecaoDataSource colecao;
    private boolean exibir = true;
    private JProgressBar barraProgresso;

    public ExibeRelThread(String nomeRelatorio) {
        super(nomeRelatorio);
    }

    /** Relatório preenchido pela consulta do próprio modelo, sobre a conexão JDBC informada. */
    public void configurarRelatorio(String relatorio, Map parametros, String url, String driver, String usuario, String senha) {
        configurarRelatorio(null, relatorio, parametros, url, driver, usuario, senha);
    }

    /** Relatório preenchido pelo resultado da consulta SQL, executada na conexão JDBC informada. */
    public void configurarRelatorio(String consulta, String relatorio, Map parametros, String url, String driver,
            String usuario, String senha) {
        this.consulta = consulta;
        this.relatorio = relatorio;
        this.parametros = parametros;
        this.url = url;
        this.driver = driver;
        this.usuario = usuario;
        this.senha = senha;
    }

    /** Relatório preenchido por uma coleção de objetos; exibir = false apenas preenche. */
    public void configurarRelatorio(ColecaoDataSource colecao, String relatorio, Map parametros, boolean exibir) {
        this.colecao = colecao;
        this.relatorio = relatorio;
        this.parametros = parametros;
        this.exibir = exibir;
    }

    /** Barra que fica em modo indeterminado enquanto o relatório é preenchido. */
    public void setBarraProgresso(JProgressBar barraProgresso) {
        this.barraProgresso = barraProgresso;
    }

    @Override
    public void run() {
        indicarProgresso(true);
        try {
            final JasperPrint impressao = preencher();
            if (impressao.getPages().isEmpty()) {
                mostrarMensagem("Não há dados para exibir no relatório.", JOptionPane.INFORMATION_MESSAGE);
            } else if (exibir) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        JasperViewer visualizador = new JasperViewer(impressao, false);
                        if (getName().length() > 0) {
                            visualizador.setTitle(getName());
                        }
                        // aberto de um diálogo modal (Importação, Exportação, Validação), o visualizador não fica bloqueado por ele
                        visualizador.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
                        visualizador.setVisible(true);
                    }
                });
            }
        } catch (Exception e) {
            logger.error("Erro ao gerar o relatório " + relatorio, e);
            mostrarMensagem("Não foi possível gerar o relatório.\n" + e.getMessage(), JOptionPane.ERROR_MESSAGE);
        } finally {
            indicarProgresso(false);
        }
    }

    private JasperPrint preencher() throws Exception {
        if (colecao != null) {
            return GeradorRelatorio.gerar(colecao, relatorio, parametros, false);
        }
        JasperReport modelo = GeradorRelatorio.compilar(relatorio);
        Class.forName(driver);
        Connection conexao = DriverManager.getConnection(url, usuario, senha);
        try {
            if (consulta == null) {
                return JasperFillManager.fillReport(modelo, GeradorRelatorio.converterParametros(parametros), conexao);
            }
            Statement comando = conexao.createStatement();
            ResultSet resultado = comando.executeQuery(consulta);
            return JasperFillManager.fillReport(modelo, GeradorRelatorio.converterParametros(parametros),
                    new JRResultSetDataSource(resultado));
        } finally {
            conexao.close();
        }
    }

    private void indicarProgresso(final boolean emAndamento) {
        if (barraProgresso == null) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                barraProgresso.setIndeterminate(emAndamento);
            }
        });
    }

    private void mostrarMensagem(final String mensagem, final int tipo) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JOptionPane.showMessageDialog(null, mensagem, "Relatório", tipo);
            }
        });
    }
}
