/*
 * Runs the file import off the event thread for the import dialog, using the shared entity manager
 * held by controller. It rolls back any leftover transaction, opens a new one with commit-time
 * flushing, and lets ImportadorArquivo read the unit's Importar folder. Back on the event thread,
 * it keeps the transaction open and enables the incorporate button only when the import was not
 * aborted and left no inconsistencies; otherwise it rolls back. In both cases it copies logs,
 * inconsistencies and import classes into the dialog's lists, and any exception ends in a rollback
 * and an error message.
 */
package br.gov.pe.tce.sagres.gui.backup;

import br.gov.pe.tce.sagres.persistencia.GerenciadorEntidades;
import br.gov.pe.tce.sagres.util.ImportadorArquivo;
import br.gov.pe.tce.sagres.entity.ClasseImportacao;
import br.gov.pe.tce.sagres.gui.MainFrame;

import java.awt.Toolkit;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.persistence.FlushModeType;
import javax.persistence.PersistenceException;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * Classe responsável por fazer a importação do arquivo em uma Thread separada.
 *
 */
class ImportWorker extends SwingWorker<Void, Void> {

    private Logger logger;
    private GerenciadorEntidades controller;
    private ImportacaoDialog importOperation;
    private ImportacaoDialog.CarregadorMapeamento directMappingInit;
    private JCheckBox ignoreDuplicatesBox;
    private JCheckBox importWithPauseBox;
    private JButton incorporateButton;
    private JList historyList;
    private JList inconsistencyList;
    /**
     * These three lists belong to the dialog; the worker replaces their contents in place and
     * never reassigns them, so the dialog's own references see the new data.
     */
    private List<String> inconsistencies;
    private List<String> history;
    private List<ClasseImportacao> classes;
    private ImportadorArquivo importProcess;

    public ImportWorker(Logger log, GerenciadorEntidades controller, ImportacaoDialog opeImportacao, ImportacaoDialog.CarregadorMapeamento inicializaMapeamentoDireto, JCheckBox jCBIgnorarDuplicidade, JCheckBox jCBImportarComPausa,
            JButton jBTIncorporar, JList jLTHistorico, JList jLTInconsistencia,
            List<String> listaInconsistencia, List<String> listaHistorico, List<ClasseImportacao> listClasseImportacao) {
        this.logger = log;
        this.controller = controller;
        this.importOperation = opeImportacao;
        this.directMappingInit = inicializaMapeamentoDireto;
        this.ignoreDuplicatesBox = jCBIgnorarDuplicidade;
        this.importWithPauseBox = jCBImportarComPausa;
        this.incorporateButton = jBTIncorporar;
        this.historyList = jLTHistorico;
        this.inconsistencyList = jLTInconsistencia;
        this.inconsistencies = listaInconsistencia;
        this.history = listaHistorico;
        this.classes = listClasseImportacao;
    }

    @Override
    public Void doInBackground() {
        // Progress jumps from 0 straight to 100 at the end; no intermediate value is set here.
        setProgress(0);
        try {
            try {
                // A transaction left active by an earlier run is discarded first, because JPA
                // begin on an active transaction throws; a PersistenceException from that attempt
                // is ignored and the import goes on.
                if (controller.getEntityManager().getTransaction().isActive()) {
                    controller.getEntityManager().getTransaction().rollback();
                }
            } catch (PersistenceException e) {
            }

            File file = new File(MainFrame.unidadeGestora.getCodigoUG() + MainFrame.FILE_SEPARATOR + "Importar");
            controller.getEntityManager().getTransaction().begin();
            // With COMMIT flush mode, pending changes need not be flushed before each query, only
            // when the transaction commits.
            controller.getEntityManager().setFlushMode(FlushModeType.COMMIT);

            // Both checkbox states are read once here, on the worker thread, so changing them
            // during the import has no effect on this run.
            importProcess = new ImportadorArquivo(importWithPauseBox.isSelected(), controller.getEntityManager(), file, MainFrame.unidadeGestora, importOperation, directMappingInit.getMapeamento(), this.ignoreDuplicatesBox.isSelected());
            logger.warn("                                                 ");
            logger.warn("Início do Processo de Importação: " + new Date());
            importProcess.processar();
            logger.warn("                                                 ");
            logger.warn("Fim do Processo de Importação: " + new Date());
            // o resultado é mostrado na thread do Swing
            SwingUtilities.invokeAndWait(() -> {
                // On success the transaction stays active with the imported data pending.
                if (!importProcess.isAbortado() && importProcess.getInconsistencias().isEmpty()) {
                    importOperation.setAlterado(true);
                    incorporateButton.setEnabled(true);
                } else {
                    controller.getEntityManager().getTransaction().rollback();
                    controller.getEntityManager().setFlushMode(FlushModeType.AUTO);
                }
                historyList.setListData(importProcess.getLogs().toArray());
                inconsistencyList.setListData(importProcess.getInconsistencias().toArray());
                inconsistencies.clear();
                inconsistencies.addAll(importProcess.getInconsistencias());
                history.clear();
                history.addAll(importProcess.getLogs());
                classes.clear();
                classes.addAll(importProcess.getClassesImportacao());
            });
        } catch (Exception e) {
            logger.error(ImportacaoDialog.class.getName(), e);
            // desfaz a leitura iniciada e informa a falha
            if (controller.getEntityManager().getTransaction().isActive()) {
                controller.getEntityManager().getTransaction().rollback();
            }
            controller.getEntityManager().setFlushMode(FlushModeType.AUTO);
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(importOperation, "Não foi possível concluir a importação dos dados.\n"
                    + "Verifique o log do sistema e entre em contato com o Departamento de Informática do TCE.", "Erro...", JOptionPane.ERROR_MESSAGE));
        }
        setProgress(100);
        return null;
    }

    @Override
    public void done() {
        // done runs on the event thread after doInBackground returns, so the beep sounds after
        // success and failure alike.
        Toolkit.getDefaultToolkit().beep();
    }
}
