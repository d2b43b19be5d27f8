/*
 * Shows a window that runs an import inside one open JPA transaction and lets the user either
 * commit it with Incorporar or discard it on close. The constructor begins that transaction and
 * starts CarregadorMapeamento, which builds a background cache of lookup entities keyed by id or
 * number. It also binds a summary table to the ClasseImportacao rows that are flagged for import.
 * Importar waits for the cache, then runs an ImportWorker that fills the history and inconsistency
 * lists. Both that worker and the post-commit ProcessoPosIncorporacao report to propertyChange,
 * which drives the progress bar, and closing by button or by window rolls back any transaction
 * still active.
 */
package br.gov.pe.tce.sagres.gui.backup;

import br.gov.pe.tce.sagres.entity.Cargo;
import br.gov.pe.tce.sagres.entity.ClasseImportacao;
import br.gov.pe.tce.sagres.entity.CodigoBanco;
import br.gov.pe.tce.sagres.entity.CodigoUF;
import br.gov.pe.tce.sagres.entity.TipoAtoPessoal;
import br.gov.pe.tce.sagres.entity.TipoEscolaridade;
import br.gov.pe.tce.sagres.entity.TipoFolha;
import br.gov.pe.tce.sagres.entity.TipoFonteRecurso;
import br.gov.pe.tce.sagres.entity.TipoMotivoInativacao;
import br.gov.pe.tce.sagres.entity.TipoRegimePrevidenciario;
import br.gov.pe.tce.sagres.entity.TipoRegimeTrabalho;
import br.gov.pe.tce.sagres.entity.TipoRelacaoParentesco;
import br.gov.pe.tce.sagres.entity.TipoSituacaoFuncional;
import br.gov.pe.tce.sagres.entity.TipoVinculo;
import br.gov.pe.tce.sagres.entity.UnidadeGestora;
import br.gov.pe.tce.sagres.entity.UnidadeGestoraAdm;
import br.gov.pe.tce.sagres.util.ExportReportRow;
import br.gov.pe.tce.sagres.persistencia.GerenciadorEntidades;
import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pi.tce.sagres.utils.AuditLog;
import br.gov.pi.tce.sagres.utils.BaseDialog;
import br.gov.pi.tce.sagres.utils.ExibeRelThread;
import br.gov.pi.tce.sagres.utils.MergeCellRenderer;
import br.gov.pi.tce.sagres.utils.objdatasource.ColecaoDataSource;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * Also acts as the PropertyChangeListener of both background workers, so every state or progress
 * event they fire lands in propertyChange on the Swing thread.
 */
public class ImportacaoDialog extends BaseDialog implements PropertyChangeListener {

    /**
     * Owns the one EntityManager shared by the summary query, the mapping loader thread, the
     * ImportWorker and the commit or rollback done here.
     */
    GerenciadorEntidades gerenciadorPersistencia = new GerenciadorEntidades();
    private Logger logger = Logger.getLogger(ImportacaoDialog.class);
    private AuditLog errorLog = new AuditLog(MainFrame.unidadeGestora.getDescricao());
    private CarregadorMapeamento carregador;
    /**
     * Filled by the ImportWorker, which receives this same list, and read again by
     * imprimirInconsistencias to build the report.
     */
    private List<String> inconsistencias = new ArrayList<String>();
    /**
     * Filled by the ImportWorker through the same list reference and printed by imprimirHistorico.
     */
    private List<String> historico = new ArrayList<String>();
    /**
     * Points at the dialog that is open now; the constructor sets it and handed to ImportWorker,
     * and fechar and both window-closing handlers set it back to null.
     */
    public static ImportacaoDialog instancia = null;
    private ImportWorker processoImportacao;
    private ProcessoPosIncorporacao processoPosIncorporacao;

    public ImportacaoDialog(JDialog parent) {
        super(MainFrame.unidadeGestora.getMesReferencia().shortValue(), MainFrame.unidadeGestora.getAnoReferencia().shortValue());
        inicializarComponentes();


        // Outside design time, the whole import runs inside this transaction. It stays open until
        // incorporar commits it or a close path rolls it back, so nothing read is stored before
        // Incorporar.
        if (!Beans.isDesignTime()) {
            gerenciadorPersistencia.getEntityManager().getTransaction().begin();
        }

        instancia = this;
        super.configurar(parent, gerenciadorPersistencia);

        // The loader shares the dialog's EntityManager and starts at once, so its lookups run
        // while the user is still looking at the window; importarDados waits for it before
        // starting the worker.
        carregador = new CarregadorMapeamento(gerenciadorPersistencia.getEntityManager());
        carregador.start();

        // This must run after inicializarComponentes has bound the table, because the five columns
        // it sizes exist only once the binding has created them.
        configurarColunas();
        inicializarTela();

        adicionarListenerJanela();

    }

    @Override
    public void setAlterado(boolean alteracaoPendente) {
        super.setAlterado(alteracaoPendente);

    }

    /**
     * Builds the widgets, binds the summary table to the import classes and lays out the three
     * tabs, the option checkboxes, the progress bar and the buttons. The binding group is bound at
     * the end, so the table shows rows at once.
     */
    private void inicializarComponentes() {

        grupoBinding = new org.jdesktop.beansbinding.BindingGroup();

        // In design time the query is never made, so a GUI builder can open the form without a
        // database. Otherwise only classes with indicadorImportacao 'S' are loaded, sorted by
        // ordemImportacao, which sets the row order of the summary.
        consultaClasses = Beans.isDesignTime() ? null : gerenciadorPersistencia.getEntityManager().createQuery("SELECT g FROM ClasseImportacao g where g.indicadorImportacao = 'S' order by ordemImportacao");
        // The result is wrapped in an observable list so the table binding tracks items that are
        // added or removed; in design time an empty immutable list stands in.
        classesImportacao = Beans.isDesignTime() ? Collections.<ClasseImportacao>emptyList() : ObservableCollections.<ClasseImportacao>observableList(consultaClasses.getResultList());
        botaoImprimir = new JButton();
        botaoImportar = new JButton();
        botaoFechar = new JButton();
        abas = new JTabbedPane();
        painelSumario = new JPanel();
        scrollSumario = new JScrollPane();
        tabelaSumario = new JTable();
        painelHistorico = new JPanel();
        scrollHistorico = new JScrollPane();
        listaHistorico = new JList();
        painelInconsistencias = new JPanel();
        scrollInconsistencias = new JScrollPane();
        listaInconsistencias = new JList();
        checkImportarPausa = new JCheckBox();
        botaoIncorporar = new JButton();
        barraProgresso = new JProgressBar();
        checkIgnorarDuplicados = new JCheckBox();
        BotaoListener botaoListener = new BotaoListener();

        botaoImprimir.setIcon(new ImageIcon(getClass().getResource("/img/imprimir.png")));
        botaoImprimir.setMnemonic(KeyEvent.VK_F12);
        botaoImprimir.setText("Imprimir");
        botaoImprimir.addActionListener(botaoListener);

        botaoImportar.setIcon(new ImageIcon(getClass().getResource("/img/atualizar.png")));
        botaoImportar.setMnemonic(KeyEvent.VK_F5);
        botaoImportar.setText("Importar Dados");
        botaoImportar.addActionListener(botaoListener);

        botaoFechar.setIcon(new ImageIcon(getClass().getResource("/img/sair.png")));
        botaoFechar.setMnemonic(KeyEvent.VK_F4);
        botaoFechar.setText("<html>Fechar - <u>F4</u></html>");
        botaoFechar.addActionListener(botaoListener);

        tabelaSumario.setAutoCreateRowSorter(true);
        tabelaSumario.getTableHeader().setReorderingAllowed(false);

        // The READ_WRITE binding maps each ClasseImportacao to one row. All five columns below are
        // made read-only, so in practice the table only shows values.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, classesImportacao, tabelaSumario);
        // The column order set here (ordem, file name, situation, records, value) is what
        // configurarColunas relies on when it sizes columns by index 0 to 4.
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${ordemImportacao}"));
        columnBinding.setColumnName("Ordem");
        columnBinding.setColumnClass(Long.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${nomeArquivo}"));
        columnBinding.setColumnName("Nome do Arquivo");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${situacao}"));
        columnBinding.setColumnName("Situação");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${registrosLidos}"));
        columnBinding.setColumnName("Registros");
        columnBinding.setColumnClass(Integer.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${valor}"));
        columnBinding.setColumnName("Valor");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        grupoBinding.addBinding(jTableBinding);

        jTableBinding.bind();
        tabelaSumario.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollSumario.setViewportView(tabelaSumario);

        GroupLayout painelSumarioLayout = new GroupLayout(painelSumario);
        painelSumario.setLayout(painelSumarioLayout);
        painelSumarioLayout.setHorizontalGroup(
                painelSumarioLayout.createParallelGroup(Alignment.LEADING).addGap(0, 814, Short.MAX_VALUE).addGroup(painelSumarioLayout.createParallelGroup(Alignment.LEADING).addGroup(painelSumarioLayout.createSequentialGroup().addContainerGap().addComponent(scrollSumario, GroupLayout.PREFERRED_SIZE, 766, GroupLayout.PREFERRED_SIZE).addContainerGap(38, Short.MAX_VALUE))));
        painelSumarioLayout.setVerticalGroup(
                painelSumarioLayout.createParallelGroup(Alignment.LEADING).addGap(0, 352, Short.MAX_VALUE).addGroup(painelSumarioLayout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING, painelSumarioLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(scrollSumario, GroupLayout.PREFERRED_SIZE, 335, GroupLayout.PREFERRED_SIZE).addContainerGap())));

        abas.addTab("Sumário", new ImageIcon(getClass().getResource("/img/graficos.png")), painelSumario);

        scrollHistorico.setViewportView(listaHistorico);

        GroupLayout painelHistoricoLayout = new GroupLayout(painelHistorico);
        painelHistorico.setLayout(painelHistoricoLayout);
        painelHistoricoLayout.setHorizontalGroup(
                painelHistoricoLayout.createParallelGroup(Alignment.LEADING).addGroup(painelHistoricoLayout.createSequentialGroup().addContainerGap().addComponent(scrollHistorico, GroupLayout.DEFAULT_SIZE, 804, Short.MAX_VALUE)));
        painelHistoricoLayout.setVerticalGroup(
                painelHistoricoLayout.createParallelGroup(Alignment.LEADING).addGroup(painelHistoricoLayout.createSequentialGroup().addContainerGap().addComponent(scrollHistorico, GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE).addContainerGap()));

        abas.addTab("Histórico", new ImageIcon(getClass().getResource("/img/lancamentos.png")), painelHistorico);

        scrollInconsistencias.setViewportView(listaInconsistencias);

        GroupLayout painelInconsistenciasLayout = new GroupLayout(painelInconsistencias);
        painelInconsistencias.setLayout(painelInconsistenciasLayout);
        painelInconsistenciasLayout.setHorizontalGroup(
                painelInconsistenciasLayout.createParallelGroup(Alignment.LEADING).addGroup(painelInconsistenciasLayout.createSequentialGroup().addContainerGap().addComponent(scrollInconsistencias, GroupLayout.DEFAULT_SIZE, 794, Short.MAX_VALUE).addContainerGap()));
        painelInconsistenciasLayout.setVerticalGroup(
                painelInconsistenciasLayout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING, painelInconsistenciasLayout.createSequentialGroup().addContainerGap().addComponent(scrollInconsistencias, GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE).addContainerGap()));

        abas.addTab("Inconsistências", new ImageIcon(getClass().getResource("/img/remover.png")), painelInconsistencias);

        // Pausing is on by default; the checkbox is handed to ImportWorker, which reads its state.
        checkImportarPausa.setSelected(true);
        checkImportarPausa.setText("Importar com pausa");

        botaoIncorporar.setIcon(new ImageIcon(getClass().getResource("/img/incorporar.png")));
        botaoIncorporar.setText("Incorporar");
        // Incorporar starts disabled. The ImportWorker gets this button, so committing is offered
        // only once that worker enables it.
        botaoIncorporar.setEnabled(false);
        botaoIncorporar.addActionListener(botaoListener);

        barraProgresso.setString("Aguarde! Processando...");

        checkIgnorarDuplicados.setText("Ignorar Registros Duplicados");
        checkIgnorarDuplicados.setToolTipText("Escolher esta opção, fará com que o sistema antes de inserir, verifique se a informação já existe, e caso sim, ignore a informação.");

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(Alignment.TRAILING).addGroup(Alignment.LEADING, layout.createSequentialGroup().addComponent(checkImportarPausa).addPreferredGap(ComponentPlacement.RELATED).addComponent(botaoImportar).addPreferredGap(ComponentPlacement.RELATED).addComponent(botaoIncorporar, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(botaoImprimir).addPreferredGap(ComponentPlacement.RELATED).addComponent(botaoFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addComponent(abas, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 819, Short.MAX_VALUE).addGroup(Alignment.LEADING, layout.createSequentialGroup().addComponent(checkIgnorarDuplicados).addPreferredGap(ComponentPlacement.RELATED).addComponent(barraProgresso, GroupLayout.DEFAULT_SIZE, 654, Short.MAX_VALUE))).addContainerGap()));

        // Forces Importar and Imprimir to the same width whatever their labels.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{botaoImportar, botaoImprimir});

        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(abas, GroupLayout.PREFERRED_SIZE, 388, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.TRAILING).addComponent(checkIgnorarDuplicados).addComponent(barraProgresso, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(botaoFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(botaoImprimir).addComponent(botaoImportar).addComponent(botaoIncorporar).addComponent(checkImportarPausa)).addContainerGap()));

        grupoBinding.bind();
    }


    /**
     * Sends each button click to its handler by comparing the event source with the four button
     * fields; a source matching none of them is ignored.
     */
    private class BotaoListener implements ActionListener {

        BotaoListener() {
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == botaoImprimir) {
                imprimir(evt);
            } else if (evt.getSource() == botaoImportar) {
                importarDados(evt);
            } else if (evt.getSource() == botaoFechar) {
                fechar(evt);
            } else if (evt.getSource() == botaoIncorporar) {
                incorporar(evt);
            }
        }
    }

    /**
     * Waits for the mapping cache, asks for confirmation, then starts the import worker. Every
     * exception, including an interrupted sleep, is only logged, and the dialog stays open.
     */
    private void importarDados(ActionEvent evt) {

        try {
            int cont = 0;
            // Polls every 200 ms for at most 200 rounds, so the wait ends after about 200 × 200 ms
            // = 40 s even if the loader never sets carregado. The import then goes on with
            // whatever mapping is there.
            while (!carregador.isCarregado() && cont < 200) {
                Thread.sleep(200);
                cont++;
            }

            int resp = JOptionPane.showOptionDialog(this,
                    "O processo de importação irá ler todos os dados contidos nos arquivos,\n" +
                    "e somente após clicar em 'Incorporar' os dados serão gravados.\n" +
                    "Deseja efetuar a leitura dos dados agora?",
                    "Efetuar leitura dos dados...",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    new String[]{"Sim", "Não"},
                    "Não");


            // Index 0 is "Sim"; "Não" (1) or closing the prompt (-1) leaves without starting
            // anything. "Não" is the preselected option.
            if (resp != 0) {
                return;
            }

            // The worker gets the shared EntityManager, the loader with its cache, both
            // checkboxes, the Incorporar button, the two JLists with their backing lists and the
            // bound class list, so it can update all of them directly.
            processoImportacao = new ImportWorker(logger, gerenciadorPersistencia, instancia, carregador, checkIgnorarDuplicados, checkImportarPausa, botaoIncorporar,
                    listaHistorico, listaInconsistencias, inconsistencias, historico, classesImportacao);
            // Registering before execute makes sure the STARTED state event, read by
            // propertyChange as progress 0, switches the bar to indeterminate mode.
            processoImportacao.addPropertyChangeListener(this);
            processoImportacao.execute();


        } catch (Exception e) {
            logger.error(ImportacaoDialog.class.getName(), e);
        }

    }

    /**
     * Closes the window only if the base class's podeProsseguir check allows it. An import that
     * was read but not committed is rolled back first, so nothing of it is stored.
     */
    private void fechar(ActionEvent evt) {

        if (super.podeProsseguir()) {
            // After a successful incorporar the transaction is no longer active, so this branch is
            // skipped and the committed data stays.
            if (gerenciadorPersistencia.getEntityManager().getTransaction().isActive()) {
                gerenciadorPersistencia.getEntityManager().getTransaction().rollback();
                gerenciadorPersistencia.getEntityManager().setFlushMode(FlushModeType.AUTO);
            }
            instancia = null;
            // The dialog can sit inside either a frame or a dialog given by the base class; the
            // frame is checked first and only one of them is disposed.
            if (super.getFrame() != null) {
                super.getFrame().dispose();
            } else if (super.getDialog() != null) {
                super.getDialog().dispose();
            }
        }
    }

    /**
     * Lets the user choose which list to print. Index 0 prints inconsistencies, index 1 prints
     * history, and closing the prompt (-1) prints nothing.
     */
    private void imprimir(ActionEvent evt) {
        String[] opcoes = {"Lista de Inconsistências", "Histórico"};
        int resp = JOptionPane.showOptionDialog(this,
                "O que você deseja imprimir?",
                "Selecione o relatório...",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                opcoes,
                "Lista de Inconsistências");

        if (resp == 0) {
            imprimirInconsistencias();
        } else if (resp == 1) {
            imprimirHistorico();
        }
    }

    private void imprimirHistorico() {
        exibirRelatorio(historico);
    }

    private void imprimirInconsistencias() {
        exibirRelatorio(inconsistencias);
    }

    /**
     * Turns each message into an ExportReportRow and shows the "relProcessamentoExp" report on its
     * own thread, which also uses the progress bar. A null or empty list returns silently, and
     * errors are only printed to the console.
     */
    private void exibirRelatorio(List<String> lista) {

        if (lista == null || lista.size() == 0) {
            return;
        }
        try {
            Collection<ExportReportRow> relatorioExportacao = new ArrayList<ExportReportRow>();
            for (String s : lista) {
                relatorioExportacao.add(new ExportReportRow(s));
            }

            ColecaoDataSource colecaoDataSource = new ColecaoDataSource(relatorioExportacao);
            Map<Object, Object> parametros = new HashMap<Object, Object>();
            parametros.put("UGESTORA", MainFrame.unidadeGestora.getDescricao());
            // The period is built as month, a slash and year with no zero padding; for example
            // month 7 gives "7/" followed by the year value.
            parametros.put("COMPETENCIA", MainFrame.unidadeGestora.getMesReferencia() + "/" + MainFrame.unidadeGestora.getAnoReferencia());

            ExibeRelThread thread = new ExibeRelThread("relProcessamentoExp");
            thread.configurarRelatorio(colecaoDataSource, "reports/relProcessamentoExp", parametros, true);
            thread.setBarraProgresso(barraProgresso);
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Commits everything the ImportWorker placed in the open transaction, clears the
     * pending-change flag and starts the post-commit worker. If the commit fails with a
     * PersistenceException, an error dialog is shown and the Close button is enabled again.
     */
    private void incorporar(ActionEvent evt) {

        try {
            gerenciadorPersistencia.getEntityManager().getTransaction().commit();
            // Puts the EntityManager back in AUTO flush mode once the commit ends the import
            // transaction; the rollback paths do the same.
            gerenciadorPersistencia.getEntityManager().setFlushMode(FlushModeType.AUTO);
            // Clearing the flag comes right after the commit, so the base class's close checks no
            // longer see pending changes.
            super.setAlterado(false);

            JOptionPane.showMessageDialog(this,
                    "Importação concluída com sucesso.",
                    "Sucesso...",
                    JOptionPane.INFORMATION_MESSAGE);

            processoPosIncorporacao = new ProcessoPosIncorporacao();
            processoPosIncorporacao.addPropertyChangeListener(this);
            processoPosIncorporacao.execute();

        } catch (PersistenceException e) {
            e.printStackTrace();
            logger.error("\n\n Erro ao efetuar commit da importação.", e);
            JOptionPane.showMessageDialog(this, "Não foi possível concluir a importação dos dados.\n" +
                    "Verifique o log do sistema e entre em contato com o Departamento de Informática do TCE.", "Erro...", JOptionPane.ERROR_MESSAGE);
            botaoFechar.setEnabled(true);
        }
    }

    /**
     * Sets the preferred widths 70, 190, 80, 80 and 100 for the five bound columns by index. It
     * then gives every column the same MergeCellRenderer.
     */
    private void configurarColunas() {

        tabelaSumario.getColumnModel().getColumn(0).setPreferredWidth(70);
        tabelaSumario.getColumnModel().getColumn(1).setPreferredWidth(190);
        tabelaSumario.getColumnModel().getColumn(2).setPreferredWidth(80);
        tabelaSumario.getColumnModel().getColumn(3).setPreferredWidth(80);
        tabelaSumario.getColumnModel().getColumn(4).setPreferredWidth(100);


        MergeCellRenderer mesclar = new MergeCellRenderer();

        for (int i = 0; i < tabelaSumario.getModel().getColumnCount(); i++) {
            tabelaSumario.getColumnModel().getColumn(i).setCellRenderer(mesclar);
        }

    }

    /**
     * Handles closing by the title bar instead of the Close button. It clears the current-instance
     * reference and rolls back an uncommitted import, the same cleanup fechar does but without its
     * podeProsseguir check.
     */
    @Override
    public void adicionarListenerJanela() {

        if (super.getFrame() != null) {
            super.getFrame().addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent evt) {
                    instancia = null;

                    if (gerenciadorPersistencia.getEntityManager().getTransaction().isActive()) {
                        gerenciadorPersistencia.getEntityManager().getTransaction().rollback();
                        gerenciadorPersistencia.getEntityManager().setFlushMode(FlushModeType.AUTO);
                    }
                }
            });
        } else if (super.getDialog() != null) {
            super.getDialog().addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent evt) {
                    instancia = null;
                    if (gerenciadorPersistencia.getEntityManager().getTransaction().isActive()) {
                        gerenciadorPersistencia.getEntityManager().getTransaction().rollback();
                        gerenciadorPersistencia.getEntityManager().setFlushMode(FlushModeType.AUTO);
                    }
                }
            });
        }
    }

    public JDialog getJanela() {
        return super.getDialog();
    }

    /**
     * Runs for every property event of either worker, state changes as well as progress. It
     * rereads the worker's current progress, so a STARTED event counts as progress 0 and the bar
     * goes indeterminate.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // A origem do evento indica qual dos dois processos informou o progresso.
        boolean importacao = event.getSource() != processoPosIncorporacao;
        int progress = 0;
        if (importacao) {
            progress = processoImportacao.getProgress();
        } else {
            progress = processoPosIncorporacao.getProgress();
        }

        // SwingWorker progress is kept within 0 to 100. Zero means the work has started with
        // nothing to measure yet, and any other value stops the animation and shows that number;
        // for example 100 from the import shows the prompt to click Incorporar.
        if (progress == 0) {
            if (importacao) {
                barraProgresso.setString("Aguarde! Processando...");
            } else {
                barraProgresso.setString("Aguarde! Executando processo pós incorporação...");
            }

            barraProgresso.setStringPainted(true);
            barraProgresso.setIndeterminate(true);
        } else {
            barraProgresso.setIndeterminate(false);
            if (importacao) {
                barraProgresso.setString("Concluído! Caso não tenha erros/inconsistências clique em Incorporar.");
            } else {
                barraProgresso.setString("Importação concluída!");
            }
            barraProgresso.setValue(progress);
        }
    }

    public void inicializarTela() {
    }

    /**
     * Runs after a successful commit. Through invokeAndWait it does all its screen changes on the
     * Swing thread, then sets progress to 100, and propertyChange replies by showing "Importação
     * concluída!". In the end Incorporar and Importar are both disabled, so after committing the
     * dialog can only print or close.
     */
    class ProcessoPosIncorporacao extends SwingWorker<Void, Void> {

        @Override
        protected Void doInBackground() throws Exception {
            setProgress(0);
            // a tela só é alterada na thread do Swing
            SwingUtilities.invokeAndWait(() -> {
                botaoFechar.setEnabled(false);

                barraProgresso.setString("Aguarde! Processando informações pós importação...");
                // This text replaces the one set on the line above within the same Swing task, so
                // only "Processo terminado." is ever painted from here. It is replaced again when
                // propertyChange handles the progress of 100.
                barraProgresso.setString("Processo terminado.");
                botaoFechar.setEnabled(true);
                setProgress(100);
                botaoIncorporar.setEnabled(false);
                botaoImportar.setEnabled(false);
            });
            return null;
        }
    }

    /**
     * Thread that caches, for each of the 15 listed entity classes, a map from key value to
     * entity; it shares the dialog's EntityManager. The volatile carregado flag is written only
     * after mapeamento is fully filled, so a reader that sees it true also sees the finished maps.
     */
    class CarregadorMapeamento extends Thread {

        private Map<Class, Map<Object, Object>> mapeamento = null;
        private EntityManager entityManager = null;
        private volatile boolean carregado = false;
        private Logger logger = Logger.getLogger(CarregadorMapeamento.class);
        /**
         * Ten of these classes are listed in ehTabelaInterna and are keyed by getNumero. Cargo,
         * CodigoUF, CodigoBanco, UnidadeGestora and UnidadeGestoraAdm are keyed by getId.
         */
        Class[] entidades = {Cargo.class, CodigoUF.class, CodigoBanco.class, TipoRelacaoParentesco.class, TipoSituacaoFuncional.class, TipoEscolaridade.class, TipoVinculo.class, TipoFolha.class, TipoFonteRecurso.class, TipoRegimePrevidenciario.class, TipoMotivoInativacao.class, TipoAtoPessoal.class,
                    TipoRegimeTrabalho.class, UnidadeGestora.class, UnidadeGestoraAdm.class};

        public CarregadorMapeamento(EntityManager entityManager) {
            this.entityManager = entityManager;
        }

        private List consultarNomeada(String namedQuery) {

            return entityManager.createNamedQuery(namedQuery).getResultList();
        }

        /**
         * mapeamento is created before the null check, so getMapeamento returns an empty map
         * rather than null if the EntityManager is missing. Any exception thrown here ends the
         * thread with carregado still false, and importarDados then waits out its full 40 s limit.
         */
        @Override
        public void run() {
            mapeamento = new HashMap<Class, Map<Object, Object>>();

            if (entityManager == null) {
                throw new IllegalArgumentException("O atributo EntityManager da classe InicializaMapeamentoDireto não pode ser nulo.");
            }

            for (int i = 0; i < entidades.length; i++) {
                carregarClasse(entidades[i]);
            }

            carregado = true;
        }

        /**
         * Compares the fully qualified class name without regard to case against ten fixed names;
         * those classes are looked up and keyed by number, and any other class by id.
         */
        private boolean ehTabelaInterna(String nomeClasse) {
            boolean interna = false;

            if (nomeClasse.equalsIgnoreCase("br.gov.pe.tce.sagres.entity.TipoRelacaoParentesco")) {
                interna = true;
            } else if (nomeClasse.equalsIgnoreCase("br.gov.pe.tce.sagres.entity.TipoSituacaoFuncional")) {
                interna = true;
            } else if (nomeClasse.equalsIgnoreCase("br.gov.pe.tce.sagres.entity.TipoEscolaridade")) {
                interna = true;
            } else if (nomeClasse.equalsIgnoreCase("br.gov.pe.tce.sagres.entity.TipoVinculo")) {
                interna = true;
            } else if (nomeClasse.equalsIgnoreCase("br.gov.pe.tce.sagres.entity.TipoFolha")) {
                interna = true;
            } else if (nomeClasse.equalsIgnoreCase("br.gov.pe.tce.sagres.entity.TipoFonteRecurso")) {
                interna = true;
            } else if (nomeClasse.equalsIgnoreCase("br.gov.pe.tce.sagres.entity.TipoRegimePrevidenciario")) {
                interna = true;
            } else if (nomeClasse.equalsIgnoreCase("br.gov.pe.tce.sagres.entity.TipoMotivoInativacao")) {
                interna = true;
            } else if (nomeClasse.equalsIgnoreCase("br.gov.pe.tce.sagres.entity.TipoAtoPessoal")) {
                interna = true;
            } else if (nomeClasse.equalsIgnoreCase("br.gov.pe.tce.sagres.entity.TipoRegimeTrabalho")) {
                interna = true;
            }

            return interna;
        }

        /**
         * Picks the named query from the simple class name and the key type. For example TipoFolha
         * runs "TipoFolha.orderByNumero" and keys each row by getNumero(), while Cargo runs
         * "Cargo.orderById" and keys by getId(). A query name missing from the persistence unit
         * makes createNamedQuery throw, which ends the whole load.
         */
        private void carregarClasse(Class classe) {

            List lista = null;
            boolean tabelaInterna = ehTabelaInterna(classe.getName());

            if (!tabelaInterna) {
                lista = consultarNomeada(classe.getSimpleName() + ".orderById");
            } else {
                lista = consultarNomeada(classe.getSimpleName() + ".orderByNumero");
            }
            Map<Object, Object> resultado = new HashMap<Object, Object>();
            for (Object o : lista) {
                try {
                    Method metodoGet = null;

                    if (!tabelaInterna) {
                        metodoGet = classe.getMethod("getId", new Class[0]);
                    } else {
                        metodoGet = classe.getMethod("getNumero", new Class[0]);
                    }

                    // Rows that share a key overwrite each other in the HashMap, so the last one
                    // in query order wins; a row whose getter cannot be found or called is left
                    // out and only reported.
                    resultado.put(metodoGet.invoke(o), o);
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (InvocationTargetException ex) {
                    ex.printStackTrace();
                } catch (NoSuchMethodException ex) {
                    logger.error("Erro ao obter o número da classe retornada pela consulta. Verifique a documentação no cabeçalho da classe para implementar este padrao de mapeamento direto.", ex);

                } catch (SecurityException ex) {
                    ex.printStackTrace();
                }
            }

            // Each class's map is stored even if some or all of its rows failed, so an entry
            // exists for every class that was processed.
            mapeamento.put(classe, resultado);
        }

        /**
         * Until isCarregado returns true this may be null (before run starts) or only partly
         * filled, since the loop adds classes one at a time.
         */
        public Map<Class, Map<Object, Object>> getMapeamento() {
            return mapeamento;
        }

        public boolean isCarregado() {
            return carregado;
        }
    }
    private JButton botaoIncorporar;
    private JButton botaoFechar;
    private JButton botaoImportar;
    private JButton botaoImprimir;
    private JCheckBox checkIgnorarDuplicados;
    private JCheckBox checkImportarPausa;
    private JList listaHistorico;
    private JList listaInconsistencias;
    private JPanel painelHistorico;
    private JPanel painelInconsistencias;
    private JPanel painelSumario;
    private JProgressBar barraProgresso;
    private JScrollPane scrollHistorico;
    private JScrollPane scrollInconsistencias;
    private JTabbedPane abas;
    private List<ClasseImportacao> classesImportacao;
    private JScrollPane scrollSumario;
    private JTable tabelaSumario;
    /**
     * Kept as a field only so inicializarComponentes can build the summary list from it; it is
     * null in design time.
     */
    private Query consultaClasses;
    /**
     * Groups the summary-table binding. It is bound once at the end of inicializarComponentes,
     * after the table binding has already been bound on its own.
     */
    private org.jdesktop.beansbinding.BindingGroup grupoBinding;
}
