/*
 * Drives the monthly export for the current management unit: a generation step validates the data
 * and, when no inconsistencies are found, runs the exporter, and a conclusion step stores one Cvd
 * row per class and advances the reference month. The dialog keeps one entity-manager transaction
 * open from construction on; only concluirExportacao commits or rolls it back, and it begins a
 * fresh one each time. All buttons reach their handlers through AcaoListener. GeracaoWorker does
 * the slow work off the event thread, while ConclusaoWorker only carries progress values that
 * propertyChange turns into progress-bar text. Which buttons are enabled sets the order of use:
 * Gerar, then Concluir, then CVD.
 */
package br.gov.pe.tce.sagres.gui.backup;

import br.gov.pe.tce.sagres.persistencia.GerenciadorEntidades;
import br.gov.pe.tce.sagres.entity.ClasseExportacao;
import br.gov.pe.tce.sagres.entity.Cvd;
import br.gov.pe.tce.sagres.util.CpfValidator;
import br.gov.pe.tce.sagres.util.ExportReportRow;
import br.gov.pe.tce.sagres.gui.LoginFrame;
import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pe.tce.sagres.validacao.CriticasValidator;
import br.gov.pe.tce.sagres.validacao.DataExporter;
import br.gov.pi.tce.sagres.utils.AuditLog;
import br.gov.pi.tce.sagres.utils.BaseDialog;
import br.gov.pi.tce.sagres.utils.GeradorRelatorio;
import br.gov.pi.tce.sagres.utils.MergeCellRenderer;
import br.gov.pi.tce.sagres.utils.ExibeRelThread;
import br.gov.pi.tce.sagres.utils.objdatasource.ColecaoDataSource;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * Registers itself as the PropertyChangeListener of both workers, so every progress and state
 * event from either one ends up in propertyChange.
 */
public class ExportacaoDadosDialog extends BaseDialog implements PropertyChangeListener {

    /**
     * Owns the entity manager whose transaction is begun in the constructor and stays open; the
     * class query, the validator, the persisted Cvd rows and the merged unidadeGestora all go
     * through it.
     */
    GerenciadorEntidades gerenciadorEntidades = new GerenciadorEntidades();
    private Logger logger = Logger.getLogger(ExportacaoDadosDialog.class);
    private AuditLog errorLog = new AuditLog(MainFrame.unidadeGestora.getDescricao());
    /**
     * Points at the open dialog from the constructor until fechar or the window-closing listener
     * clears it; GeracaoWorker also uses it as the parent of its error message.
     */
    public static ExportacaoDadosDialog instancia = null;
    /**
     * Log lines from the last export, used as report rows; null until gerarExportacao completes.
     */
    private List<String> exportados;
    /**
     * Messages from CriticasValidator, filled on the worker thread; a non-empty list blocks the
     * export and makes Imprimir show the inconsistency report.
     */
    List<String> inconsistencias;
    /**
     * Set only in gerarExportacao; while it is null, concluirExportacao cancels right after it
     * starts.
     */
    private DataExporter exportador;
    private MainFrame telaPrincipal;
    /**
     * Whichever worker is non-null decides what propertyChange reads; concluirExportacao nulls
     * geracaoWorker, so later events are read from conclusaoWorker.
     */
    private GeracaoWorker geracaoWorker;
    private ConclusaoWorker conclusaoWorker;

    /**
     * Order matters: initComponents creates the bound table columns that configurarTabela sizes,
     * and super.configurar sets the frame or dialog that adicionarListenerJanela looks for.
     */
    public ExportacaoDadosDialog(JDialog dialog, MainFrame telaPrincipal) {
        super(MainFrame.unidadeGestora.getMesReferencia().shortValue(), MainFrame.unidadeGestora.getAnoReferencia().shortValue());
        initComponents();
        if(!Beans.isDesignTime()){
            // Begun once here and kept open; each commit or rollback in concluirExportacao is
            // followed by a new begin, so one transaction is always open while the dialog lives.
            gerenciadorEntidades.getEntityManager().getTransaction().begin();
        }
        instancia = this;
        super.configurar(dialog, gerenciadorEntidades);
        this.telaPrincipal = telaPrincipal;
        configurarTabela();
        executarAoAbrir();
        adicionarListenerJanela();
    }
    
    /**
     * A single listener is shared by all five buttons and dispatches on the event source, so a new
     * button needs both an addActionListener call in initComponents and a branch here.
     */
    private class AcaoListener implements java.awt.event.ActionListener {
        AcaoListener() {
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == ExportacaoDadosDialog.this.botaoImprimir) {
                ExportacaoDadosDialog.this.imprimirProcessamento(evt);
            } else if (evt.getSource() == ExportacaoDadosDialog.this.botaoConcluir) {
                ExportacaoDadosDialog.this.concluirExportacao(evt);
            } else if (evt.getSource() == ExportacaoDadosDialog.this.botaoFechar) {
                ExportacaoDadosDialog.this.fechar(evt);
            } else if (evt.getSource() == ExportacaoDadosDialog.this.botaoGerar) {
                ExportacaoDadosDialog.this.gerarInformacoes(evt);
            } else if (evt.getSource() == ExportacaoDadosDialog.this.botaoCvd) {
                ExportacaoDadosDialog.this.imprimirCvd(evt);
            }
        }
    }

    /** Devolve a barra e o botão Fechar quando a conclusão não segue. */
    private void cancelarConclusao() {
        barraProgresso.setString("Conclusão de exportação Cancelada.");
        botaoFechar.setEnabled(true);
        // Progress 1 reaches the last branch of propertyChange, which stops the animation and
        // fills the bar without replacing the cancellation text.
        conclusaoWorker.atualizarProgresso(1);
    }

    /**
     * Runs entirely on the event thread. It asks the user to confirm, checks that every class
     * reports OK, persists one Cvd per class, advances the month and commits. ConclusaoWorker is
     * started only so that its progress drives the bar, and each early return goes through
     * cancelarConclusao so that Fechar is enabled again.
     */
    private void concluirExportacao(ActionEvent evt) {
        // inicia worker de conclusao
        conclusaoWorker = new ConclusaoWorker();
        // Progress already starts at 0 and no listener is attached yet, so no event comes from
        // this; the animated bar appears when execute fires the worker's state change.
        conclusaoWorker.atualizarProgresso(0);
        botaoFechar.setEnabled(false);
        barraProgresso.setString("Aguarde! Concluindo Exportação...");
        // From here on propertyChange reads conclusaoWorker and shows the conclusion messages
        // instead of the generation ones.
        geracaoWorker = null;
        conclusaoWorker.addPropertyChangeListener(this);
        conclusaoWorker.execute();
        // Without a completed Gerar there is nothing to conclude.
        if (exportador == null) {
            cancelarConclusao();
            return;
        }
        // Confirmation comes before any write. cancelarConclusao does not touch Concluir, so
        // declining enables it again on the next lines.
        final int resposta = CpfValidator.confirmar(this,
                "Este processo irá encerrar a competência atual.\n" + "Deseja realmente concluir a exportação?", "Confirma?");
        if (resposta != JOptionPane.OK_OPTION) {
            cancelarConclusao();
            botaoConcluir.setEnabled(true);
            return;
        }
        // verifica se tudo foi exportado com sucesso OK
        for (final ClasseExportacao classe : exportador.getClasses()) {
            if (!classe.getSituacao().equals("OK")) {
                JOptionPane.showMessageDialog(this, "Atenção! Nem todos os dados foram gerados com sucesso. ",
                        "Dados incorretos...", JOptionPane.ERROR_MESSAGE);
                // The rollback drops this run's Cvd rows, and a new transaction is begun at once
                // so the dialog keeps one open for a later attempt.
                gerenciadorEntidades.getEntityManager().getTransaction().rollback();
                gerenciadorEntidades.getEntityManager().getTransaction().begin();
                cancelarConclusao();
                return;
            } else {
                // salva os dados do cvd das classes exportadas
                final Cvd cvd = new Cvd();
                cvd.setAnoReferencia(MainFrame.unidadeGestora.getAnoReferencia());
                cvd.setDescricaoTabela(classe.getNomeClasse());
                cvd.setMesReferencia(MainFrame.unidadeGestora.getMesReferencia());
                cvd.setStatusExportacao(classe.getSituacao());
                cvd.setStatusInformes(classe.getInformacoes());
                cvd.setValorTotal(classe.getValor());
                cvd.setNumeroRegistros(classe.getRegistrosLidos());
                gerenciadorEntidades.getEntityManager().persist(cvd);
            }
        }
        // incrementa o mes de referencia
        MainFrame.unidadeGestora = gerenciadorEntidades.getEntityManager().merge(MainFrame.unidadeGestora);
        MainFrame.unidadeGestora.setMesReferencia((short) (MainFrame.unidadeGestora.getMesReferencia().shortValue() + 1));
        // Commits the Cvd rows and the new month together, then begins a fresh transaction for the
        // dialog's further use.
        gerenciadorEntidades.getEntityManager().getTransaction().commit();
        gerenciadorEntidades.getEntityManager().getTransaction().begin();
        telaPrincipal.getCampoCompetencia().setText(
                MainFrame.unidadeGestora.getMesReferencia() + "/" + MainFrame.unidadeGestora.getAnoReferencia());
        JOptionPane.showMessageDialog(this, "Exportação concluída com sucesso!", "Sucesso", JOptionPane.INFORMATION_MESSAGE);
        barraProgresso.setString("Exportação Concluída.");
        botaoFechar.setEnabled(true);
        // Progress 100 is handled afterwards by propertyChange on the event thread, whose text
        // "Exportações concluídas!" replaces the one set just above.
        conclusaoWorker.atualizarProgresso(100);
        // After closing, Concluir is disabled and CVD becomes available for the competence that
        // was just closed.
        botaoConcluir.setEnabled(false);
        botaoCvd.setEnabled(true);
    }

    /**
     * Closes only when BaseDialog.podeProsseguir allows it, and clears instancia before disposing
     * whichever window holds the panel.
     */
    private void fechar(ActionEvent evt) {
        if (super.podeProsseguir()) {
            instancia = null;
            if (super.getFrame() != null) {
                super.getFrame().dispose();
            } else if (super.getDialog() != null) {
                super.getDialog().dispose();
            }
        }
    }

    /**
     * Does no background work, because doInBackground returns at once; the worker exists to carry
     * progress values set from the event thread through atualizarProgresso, which exposes the
     * protected setProgress.
     */
    class ConclusaoWorker extends SwingWorker<Void, Void> {

        @Override
        protected Void doInBackground() throws Exception {
            return null;
        }

        public void atualizarProgresso(final int progresso) {
            setProgress(progresso);
        }
    }

    /**
     * Runs the validation and, when it is clean, the export on the worker thread. Every Swing
     * change is wrapped in invokeAndWait, so it happens on the event thread and finishes before
     * the next step.
     */
    class GeracaoWorker extends SwingWorker<Void, Void> {

        @Override
        protected Void doInBackground() throws Exception {
            // a tela só é alterada na thread do Swing; a validação e a geração seguem nesta
            SwingUtilities.invokeAndWait(() -> {
                botaoGerar.setEnabled(false);
                // Inside this lambda, setProgress is the worker's own; it is already 0, so no
                // event results.
                setProgress(0);
                botaoFechar.setEnabled(false);
                barraProgresso.setString("Aguarde! Gerando Informações...");
            });
            // The validator reads through the dialog's shared entity manager, and so within its
            // open transaction.
            final CriticasValidator validador = new CriticasValidator(gerenciadorEntidades.getEntityManager(), MainFrame.unidadeGestora);
            inconsistencias = validador.validar();
            SwingUtilities.invokeAndWait(() -> listaInconsistencias.setListData(inconsistencias.toArray()));
            // Any inconsistency stops the run here: Concluir is disabled, no export runs and
            // exportador keeps its previous value.
            if (inconsistencias.size() > 0) {
                SwingUtilities.invokeAndWait(() -> {
                    botaoConcluir.setEnabled(false);
                    JOptionPane
                            .showMessageDialog(
                            instancia,
                            "Atenção! Foram identificadas inconsistências nas informações prestadas ao Sagres.\nAntes de efetuar a exportação, corrija estas inconsistencias.",
                            "Inconsistencias...", JOptionPane.ERROR_MESSAGE);
                });
            } else {
                SwingUtilities.invokeAndWait(() -> botaoConcluir.setEnabled(true));
                // gerarExportacao runs on this worker thread and uses its own invokeAndWait to
                // publish its results.
                gerarExportacao();
            }
            SwingUtilities.invokeAndWait(() -> {
                barraProgresso.setString("Informações geradas.");
                botaoFechar.setEnabled(true);
                // Progress 100 reaches propertyChange while geracaoWorker is set, so the bar shows
                // the generation-finished text. Gerar is not enabled again, so generation runs
                // once per dialog.
                setProgress(100);
                // para permitir impressão da lista de inconsistencias
                botaoImprimir.setEnabled(true);
            });
            return null;
        }
    }

    /**
     * A new worker is created on each click because a SwingWorker can execute only once; while it
     * is non-null, propertyChange uses the generation messages.
     */
    private void gerarInformacoes(ActionEvent evt) {
        geracaoWorker = new GeracaoWorker();
        geracaoWorker.addPropertyChangeListener(this);
        geracaoWorker.execute();
    }

    /**
     * Builds one ExportReportRow per log line, and returns an empty collection when no export has
     * run so the report can still be generated.
     */
    private Collection<ExportReportRow> criarRelatorioExportacao() {
        Collection<ExportReportRow> relatorioExportacao = new ArrayList<ExportReportRow>();

        if (exportados == null) {
            return relatorioExportacao;
        }
        for (final String s : exportados) {
            relatorioExportacao.add(new ExportReportRow(s));
        }
        return relatorioExportacao;
    }

    /**
     * First renders the processing report from the export log through GeradorRelatorio, only
     * printing any failure. It then opens a second report: the inconsistencies if the last
     * validation found any, otherwise the export log.
     */
    private void imprimirProcessamento(ActionEvent evt) {
        try {
            Collection<ExportReportRow> relatorioExportacao = criarRelatorioExportacao();
            final ColecaoDataSource colecaoDataSource = new ColecaoDataSource(relatorioExportacao);
            final Map<Object, Object> parametros = new HashMap<Object, Object>();
            parametros.put("UGESTORA", MainFrame.unidadeGestora.getDescricao());
            parametros.put("COMPETENCIA", MainFrame.unidadeGestora.getMesReferencia() + "/" + MainFrame.unidadeGestora.getAnoReferencia());
            GeradorRelatorio.gerar(colecaoDataSource, "reports/relProcessamentoExp", parametros, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // inconsistencias stays null until Gerar has run; Imprimir is enabled only at the end of
        // generation.
        if (inconsistencias != null && inconsistencias.size() > 0) {
            exibirRelatorioInconsistencias();
        } else {
            exibirRelatorioExportados();
        }
    }

    /**
     * Prints the CVD of the last closed competence, which is the month before the current one
     * because concluirExportacao advances the month after it saves the Cvd rows.
     */
    private void imprimirCvd(ActionEvent evt) {
        // The query keeps the current year, so in month 1 there is no earlier month to look up and
        // printing is refused.
        if ((MainFrame.unidadeGestora.getMesReferencia()).shortValue() == 1) {
            JOptionPane
                    .showMessageDialog(
                    this,
                    "Atenção! O Comprovante de Validação de Dados só poderá ser emitido após o fechamento da primeira competencia.",
                    "Impressão CVD", JOptionPane.ERROR_MESSAGE);
            return;
        }
        final String QRY_DT_ANOREFERENCIA = String.valueOf(MainFrame.unidadeGestora.getAnoReferencia());
        // For example, a current month of 5 gives a query for month 4 of the same year.
        final int mesOrigem = MainFrame.unidadeGestora.getMesReferencia().intValue() - 1;
        final String QRY_DT_MESREFERENCIA = String.valueOf(mesOrigem);
        // The SQL is built from the entity's numeric year and month and run by ExibeRelThread,
        // which is given the database URL, driver and login credentials rather than the entity
        // manager.
        final String select = "SELECT * from tce.Cvd where dt_AnoReferencia = " + QRY_DT_ANOREFERENCIA + " and dt_MesReferencia = "
                + QRY_DT_MESREFERENCIA;
        final ExibeRelThread thread = new ExibeRelThread("relCvd");
        thread.configurarRelatorio(select, "reports/relCvd", null, MainFrame.urlBanco, MainFrame.driverBanco, LoginFrame.configDB.getUsuario(), LoginFrame.configDB.getSenha());
        thread.setBarraProgresso(barraProgresso);
        thread.start();
    }

    /**
     * Does nothing when no export log exists; otherwise it shows the log through the
     * relProcessamentoExp template in a background ExibeRelThread that updates the progress bar.
     */
    private void exibirRelatorioExportados() {
        if (exportados != null && exportados.size() != 0) {
            try {
                final Collection relatorioExportacao = new ArrayList();
                for (final String s : exportados) {
                    relatorioExportacao.add(new ExportReportRow(s));
                }
                final ColecaoDataSource colecaoDataSource = new ColecaoDataSource(relatorioExportacao);
                final Map<Object, Object> parametros = new HashMap<Object, Object>();
                parametros.put("UGESTORA", MainFrame.unidadeGestora.getDescricao());
                parametros.put("COMPETENCIA", MainFrame.unidadeGestora.getMesReferencia() + "/" + MainFrame.unidadeGestora.getAnoReferencia());
                final ExibeRelThread thread = new ExibeRelThread("");
                thread.configurarRelatorio(colecaoDataSource, "reports/relProcessamentoExp", parametros, true);
                thread.setBarraProgresso(barraProgresso);
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors exibirRelatorioExportados but uses the validation messages as rows; a null or empty
     * list produces no report.
     */
    private void exibirRelatorioInconsistencias() {
        if (inconsistencias != null && inconsistencias.size() != 0) {
            try {
                final Collection relatorioExportacao = new ArrayList();
                for (final String s : inconsistencias) {
                    relatorioExportacao.add(new ExportReportRow(s));
                }
                final ColecaoDataSource colecaoDataSource = new ColecaoDataSource(relatorioExportacao);
                final Map<Object, Object> parametros = new HashMap<Object, Object>();
                parametros.put("UGESTORA", MainFrame.unidadeGestora.getDescricao());
                parametros.put("COMPETENCIA", MainFrame.unidadeGestora.getMesReferencia() + "/" + MainFrame.unidadeGestora.getAnoReferencia());
                final ExibeRelThread thread = new ExibeRelThread("relProcessamentoExp");
                thread.configurarRelatorio(colecaoDataSource, "reports/relProcessamentoExp", parametros, true);
                thread.setBarraProgresso(barraProgresso);
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The widths follow the binding order in initComponents (Nome, Situacao, Registros Lidos,
     * Valor, Informações), so this must run after the table is bound. The merge renderer goes on
     * every column the model reports.
     */
    private void configurarTabela() {
        tabelaSumario.getColumnModel().getColumn(0).setPreferredWidth(170);
        tabelaSumario.getColumnModel().getColumn(1).setPreferredWidth(80);
        tabelaSumario.getColumnModel().getColumn(2).setPreferredWidth(80);
        tabelaSumario.getColumnModel().getColumn(3).setPreferredWidth(80);
        tabelaSumario.getColumnModel().getColumn(4).setPreferredWidth(100);
        final MergeCellRenderer mesclar = new MergeCellRenderer();
        for (int i = 0; i < tabelaSumario.getModel().getColumnCount(); i++) {
            tabelaSumario.getColumnModel().getColumn(i).setCellRenderer(mesclar);
        }
    }

    /**
     * Receives every property each worker fires, including SwingWorker's state events, and reads
     * only the active worker's progress. Progress 0 shows an animated bar with a wait message, 1
     * (from cancelarConclusao) just fills the bar, and any value above 1 shows a finished message
     * along with that value.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        int progress = 0;
        // A non-null geracaoWorker means generation is active; once concluirExportacao sets it to
        // null, conclusaoWorker is read instead.
        if(geracaoWorker!=null){
            progress = geracaoWorker.getProgress();
        } else{
            progress = conclusaoWorker.getProgress();
        }
        if (progress == 0) {
            if(geracaoWorker!=null){
                barraProgresso.setString("Aguarde! Gerando Informações...");
            } else{
                barraProgresso.setString("Aguarde! Exportando Informações...");
            }
            barraProgresso.setStringPainted(true);
            barraProgresso.setIndeterminate(true);
        } else if (progress > 1) {
            barraProgresso.setIndeterminate(false);
            if(geracaoWorker!=null){
                barraProgresso.setString("Concluído! Caso não tenha erros, click em Concluir Exportação");
            } else{
                barraProgresso.setString("Exportações concluídas!");
            }
            barraProgresso.setValue(progress);
        } else {
            barraProgresso.setIndeterminate(false);
            barraProgresso.setValue(100);
        }
    }

    /**
     * Clears instancia when the user closes the window directly, as fechar does; it depends on
     * super.configurar having already set the frame or dialog.
     */
    @Override
    public void adicionarListenerJanela() {
        // libera a instância quando a janela é fechada
        if (super.getFrame() != null) {
            super.getFrame().addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent evt) {
                    instancia = null;
                }
            });
        } else if (super.getDialog() != null) {
            super.getDialog().addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent evt) {
                    instancia = null;
                }
            });
        }
    }

    public JDialog getJanela() {
        return super.getDialog();
    }

    /**
     * Exports into the relative folder codigoUG/Exportar, using a new entity manager from
     * MainFrame.emf that is separate from the dialog's own and its open transaction. It runs on
     * the GeracaoWorker thread, and on an exception the error is logged and no success message
     * appears.
     */
    private void gerarExportacao() {
        try {
            exportador = new DataExporter(MainFrame.emf.createEntityManager(), new File(MainFrame.unidadeGestora.getCodigoUG() + MainFrame.FILE_SEPARATOR + "Exportar"), 
                    MainFrame.unidadeGestora);
            System.out.println("\n inicio exportacao: " + new Date());
            exportador.exportAll(barraProgresso);
            SwingUtilities.invokeAndWait(() -> {
                // The log lines replace the validation messages in the list, and exportados keeps
                // them for the reports.
                listaInconsistencias.setListData(exportador.getLogs().toArray());
                exportados = exportador.getLogs();
                // classesExportacao is an observable list bound to the table, so clearing and
                // refilling it updates the Sumário tab; concluirExportacao reads
                // exportador.getClasses rather than this list.
                classesExportacao.clear();
                classesExportacao.addAll(exportador.getClasses());
                JOptionPane
                        .showMessageDialog(this,
                        "Dados gerados com sucesso. Para concluir, clique em 'Concluir Exportação'.",
                        "Sucesso...", JOptionPane.INFORMATION_MESSAGE);
            });
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(ExportacaoDadosDialog.class.getName(), e);
        }
    }

    /**
     * Called by the constructor after the table is configured; its body is empty.
     */
    public void executarAoAbrir() {
    }


    @SuppressWarnings("unchecked")
    // < editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // At design time no query runs, which leaves a null query and an empty list; otherwise
        // only classes flagged 'S' for export are loaded, sorted by name.
        consultaClasses = Beans.isDesignTime() 
                ? null
                : gerenciadorEntidades.getEntityManager().createQuery("SELECT g FROM ClasseExportacao g where indicadorExportacao = 'S' order by nomeClasse");
        classesExportacao = Beans.isDesignTime() 
                ? Collections.emptyList()
                : org.jdesktop.observablecollections.ObservableCollections.observableList(consultaClasses.getResultList());
        grupoBindings = new org.jdesktop.beansbinding.BindingGroup();

        botaoImprimir = new javax.swing.JButton();
        botaoConcluir = new javax.swing.JButton();
        botaoFechar = new javax.swing.JButton();
        abas = new javax.swing.JTabbedPane();
        painelExportacao = new javax.swing.JPanel();
        rolagemExportacao = new javax.swing.JScrollPane();
        listaInconsistencias = new javax.swing.JList();
        painelSumario = new javax.swing.JPanel();
        rolagemSumario = new javax.swing.JScrollPane();
        tabelaSumario = new javax.swing.JTable();
        botaoGerar = new javax.swing.JButton();
        botaoCvd = new javax.swing.JButton();
        barraProgresso = new javax.swing.JProgressBar();

        AcaoListener acaoListener = new AcaoListener();

        botaoImprimir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir.png"))); // NOI18N
        botaoImprimir.setMnemonic(java.awt.event.KeyEvent.VK_F12);
        botaoImprimir.setText("Imprimir");
        // Imprimir, Concluir and CVD start disabled: GeracaoWorker enables Imprimir and Concluir,
        // and concluirExportacao enables CVD.
        botaoImprimir.setEnabled(false);
        botaoImprimir.addActionListener(acaoListener);

        botaoConcluir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/atualizar.png"))); // NOI18N
        botaoConcluir.setMnemonic(java.awt.event.KeyEvent.VK_F5);
        botaoConcluir.setText("Concluir Exportação");
        botaoConcluir.setEnabled(false);
        botaoConcluir.addActionListener(acaoListener);

        botaoFechar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/sair.png"))); // NOI18N
        botaoFechar.setMnemonic(java.awt.event.KeyEvent.VK_F4);
        botaoFechar.setText("<html>Fechar - <u>F4</u></html>");
        botaoFechar.addActionListener(acaoListener);

        rolagemExportacao.setViewportView(listaInconsistencias);

        javax.swing.GroupLayout painelExportacaoLayout = new javax.swing.GroupLayout(painelExportacao);
        painelExportacao.setLayout(painelExportacaoLayout);
        painelExportacaoLayout.setHorizontalGroup(
            painelExportacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(painelExportacaoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(rolagemExportacao, javax.swing.GroupLayout.DEFAULT_SIZE, 828, Short.MAX_VALUE)
                .addContainerGap())
        );
        painelExportacaoLayout.setVerticalGroup(
            painelExportacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(painelExportacaoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(rolagemExportacao, javax.swing.GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE)
                .addContainerGap())
        );

        abas.addTab("Exportação de Dados", new javax.swing.ImageIcon(getClass().getResource("/img/lancamentos.png")), painelExportacao); // NOI18N

        tabelaSumario.setAutoCreateRowSorter(true);
        tabelaSumario.getTableHeader().setReorderingAllowed(false);

        // A READ_WRITE binding; only the Nome and Informações columns are marked non-editable.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, classesExportacao, tabelaSumario);
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${nomeClasse}"));
        columnBinding.setColumnName("Nome");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${situacao}"));
        columnBinding.setColumnName("Situacao");
        columnBinding.setColumnClass(String.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${registrosLidos}"));
        columnBinding.setColumnName("Registros Lidos");
        columnBinding.setColumnClass(Integer.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${valor}"));
        columnBinding.setColumnName("Valor");
        columnBinding.setColumnClass(String.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${informacoes}"));
        columnBinding.setColumnName("Informações");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        grupoBindings.addBinding(jTableBinding);
        jTableBinding.bind();
        tabelaSumario.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        rolagemSumario.setViewportView(tabelaSumario);

        javax.swing.GroupLayout painelSumarioLayout = new javax.swing.GroupLayout(painelSumario);
        painelSumario.setLayout(painelSumarioLayout);
        painelSumarioLayout.setHorizontalGroup(
            painelSumarioLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(painelSumarioLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(rolagemSumario, javax.swing.GroupLayout.DEFAULT_SIZE, 828, Short.MAX_VALUE)
                .addContainerGap())
        );
        painelSumarioLayout.setVerticalGroup(
            painelSumarioLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(painelSumarioLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(rolagemSumario, javax.swing.GroupLayout.PREFERRED_SIZE, 335, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        abas.addTab("Sumário", new javax.swing.ImageIcon(getClass().getResource("/img/graficos.png")), painelSumario); // NOI18N

        botaoGerar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/graficos.png"))); // NOI18N
        botaoGerar.setText("Gerar Informações");
        botaoGerar.addActionListener(acaoListener);

        botaoCvd.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir.png"))); // NOI18N
        botaoCvd.setText("CVD");
        botaoCvd.setEnabled(false);
        botaoCvd.addActionListener(acaoListener);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(barraProgresso, javax.swing.GroupLayout.DEFAULT_SIZE, 857, Short.MAX_VALUE)
                    .addComponent(abas, javax.swing.GroupLayout.DEFAULT_SIZE, 857, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(botaoGerar)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(botaoConcluir)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(botaoImprimir)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(botaoCvd, javax.swing.GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(botaoFechar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // Concluir and Imprimir are kept at the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {botaoConcluir, botaoImprimir});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(abas, javax.swing.GroupLayout.PREFERRED_SIZE, 388, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(barraProgresso, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(botaoGerar)
                    .addComponent(botaoConcluir)
                    .addComponent(botaoImprimir)
                    .addComponent(botaoFechar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(botaoCvd))
                .addContainerGap())
        );

        // Activates the table binding that was added to the group above.
        grupoBindings.bind();
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.persistence.Query consultaClasses;
    private javax.swing.JProgressBar barraProgresso;
    private javax.swing.JTabbedPane abas;
    private javax.swing.JButton botaoCvd;
    private javax.swing.JButton botaoConcluir;
    private javax.swing.JButton botaoFechar;
    private javax.swing.JButton botaoGerar;
    private javax.swing.JButton botaoImprimir;
    private java.util.List<br.gov.pe.tce.sagres.entity.ClasseExportacao> classesExportacao;
    private javax.swing.JList listaInconsistencias;
    private javax.swing.JPanel painelExportacao;
    private javax.swing.JPanel painelSumario;
    private javax.swing.JScrollPane rolagemExportacao;
    private javax.swing.JScrollPane rolagemSumario;
    private javax.swing.JTable tabelaSumario;
    private org.jdesktop.beansbinding.BindingGroup grupoBindings;

    // End of variables declaration//GEN-END:variables
}
