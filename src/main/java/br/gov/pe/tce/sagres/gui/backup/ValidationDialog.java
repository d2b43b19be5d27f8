/*
 * Shows a dialog that validates the unit's data with CriticasValidator, lists the inconsistencies
 * found along with a count, and can print them as a report. The dialog owns an EntityManager
 * created at construction; its transaction is begun then and replaced by a fresh one before each
 * validation. That manager is rolled back and closed only when the parent window closes, not when
 * this dialog closes. The static instance field holds the dialog from construction until the close
 * button clears it.
 */
package br.gov.pe.tce.sagres.gui.backup;

import br.gov.pe.tce.sagres.util.ExportReportRow;
import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pe.tce.sagres.validacao.CriticasValidator;
import br.gov.pi.tce.sagres.utils.AuditLog;
import br.gov.pi.tce.sagres.utils.BaseDialog;
import br.gov.pi.tce.sagres.utils.ExibeRelThread;
import br.gov.pi.tce.sagres.utils.objdatasource.ColecaoDataSource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.RollbackException;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;

public class ValidationDialog extends BaseDialog {
    private Logger logger = Logger.getLogger(ValidationDialog.class);
    private AuditLog errorLog = new AuditLog(MainFrame.unidadeGestora.getDescricao());
    /**
     * Created in the constructor and closed by the windowClosed listener added to the parent.
     */
    private EntityManager entityManager;
    public static ValidationDialog instance = null;
    /**
     * Holds the latest validar result, including any entries equal to a line break, and is the
     * source of both the count and the printed report.
     */
    List<String> inconsistencies = new ArrayList<String>();

    /**
     * Order matters: the entity manager exists before the components and before begin, and
     * instance is set before configurar, onShow and finalizarInicializacao run.
     */
    public ValidationDialog(final javax.swing.JDialog parent) {
        super(MainFrame.unidadeGestora.getMesReferencia().shortValue(), MainFrame.unidadeGestora.getAnoReferencia().shortValue());
        entityManager = MainFrame.emf.createEntityManager();
        initComponents();

        // Outside a GUI builder this is always true, so a transaction is active when the first
        // validation rolls it back.
        if (!java.beans.Beans.isDesignTime()) {
            getEntityManager().getTransaction().begin();
        }
        instance = this;
        super.configurar(parent, null);
        // The listener goes on the parent, so this dialog's manager outlives the dialog until the
        // parent window is closed; rollback errors, such as having no active transaction, are
        // swallowed so that close still runs.
        parent.addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosed(java.awt.event.WindowEvent evt) {
                try {
                    getEntityManager().getTransaction().rollback();
                } catch (RollbackException r) {
                } catch (Exception e) {
                }
                getEntityManager().close();
            }
        });
        onShow();
        finalizarInicializacao();
    }

    private void initComponents() {

        printButton = new JButton();
        closeButton = new JButton();
        tabbedPane = new JTabbedPane();
        validationPanel = new JPanel();
        resultScroll = new JScrollPane();
        resultList = new JList();
        validateButton = new JButton();
        totalLabel = new JLabel();

        // One listener serves all three buttons and dispatches by event source.
        ButtonListener formListener = new ButtonListener();

        printButton.setIcon(new ImageIcon(getClass().getResource("/img/imprimir.png")));
        printButton.setMnemonic(KeyEvent.VK_F12);
        printButton.setText("Imprimir");
        printButton.addActionListener(formListener);

        closeButton.setIcon(new ImageIcon(getClass().getResource("/img/sair.png")));
        closeButton.setMnemonic('s');
        closeButton.setText("<html>Fechar - <u>F4</u></html>");
        closeButton.addActionListener(formListener);

        resultScroll.setViewportView(resultList);

        GroupLayout validationPanelLayout = new GroupLayout(validationPanel);
        validationPanel.setLayout(validationPanelLayout);
        // The scroll pane holding the result list prefers 713 by 331 pixels inside the tab and
        // grows in both directions.
        validationPanelLayout.setHorizontalGroup(
                validationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(validationPanelLayout.createSequentialGroup().addContainerGap().addComponent(resultScroll, GroupLayout.DEFAULT_SIZE, 713,
                                Short.MAX_VALUE).addContainerGap()));
        validationPanelLayout.setVerticalGroup(
                validationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(validationPanelLayout.createSequentialGroup().addContainerGap().addComponent(resultScroll, GroupLayout.DEFAULT_SIZE, 331,
                                Short.MAX_VALUE).addContainerGap()));

        tabbedPane.addTab("Validação", new ImageIcon(getClass().getResource("/img/lancamentos.png")), validationPanel);

        validateButton.setIcon(new ImageIcon(getClass().getResource("/img/graficos.png")));
        validateButton.setText("Validar");
        validateButton.addActionListener(formListener);

        totalLabel.setText("Total de Inconsistências:");

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The bottom row holds the count label, then a gap of at least its default size that
        // prefers 228 pixels and can grow, then Validar, Imprimir and Fechar; the tabbed pane is
        // fixed at 742 pixels wide.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(
                                totalLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 228, Short.MAX_VALUE).addComponent(
                                validateButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                printButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addComponent(
                                tabbedPane, GroupLayout.PREFERRED_SIZE, 742, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // The tabbed pane is fixed at 388 pixels high, above a flexible gap preferring 16 pixels
        // and then the baseline-aligned button row.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(
                                tabbedPane, GroupLayout.PREFERRED_SIZE, 388, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 16, Short.MAX_VALUE).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(
                                closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(printButton).addComponent(validateButton).addComponent(
                                totalLabel)).addContainerGap()));
    }


    /**
     * Compares the event source by identity with the three button fields; events from any other
     * source are ignored.
     */
    private class ButtonListener implements ActionListener {

        ButtonListener() {
        }

        @Override
        public void actionPerformed(final ActionEvent evt) {
            if (evt.getSource() == printButton) {
                onPrint(evt);
            } else if (evt.getSource() == closeButton) {
                onClose(evt);
            } else if (evt.getSource() == validateButton) {
                onValidate(evt);
            }
        }
    }

    private void onClose(ActionEvent evt) {
        // Nothing happens unless podeProsseguir returns true, and the entity manager is left open
        // here.
        if (super.podeProsseguir()) {
            ValidationDialog.instance = null;
            super.fechar();
        }
    }

    private void onValidate(ActionEvent evt) {
        // The list is cleared to a single empty entry before the validator runs.
        resultList.setListData(new String[]{""});
        // Rollback and then begin give the validator a fresh transaction; this needs the one begun
        // in the constructor or by the previous validation to be active, because JPA rollback on
        // an inactive transaction throws IllegalStateException.
        getEntityManager().getTransaction().rollback();
        getEntityManager().getTransaction().begin();
        CriticasValidator validador = new CriticasValidator(getEntityManager(), MainFrame.unidadeGestora);
        inconsistencies.clear();
        inconsistencies.addAll(validador.validar());
        resultList.setListData(inconsistencies.toArray());
        // Entries equal to "\n" are left out of the total: seven entries of which two are "\n"
        // show a total of 5.
        totalLabel.setText("Total de Inconsistências: " + (inconsistencies.size() - Collections.frequency(inconsistencies, "\n")));
        // The choice uses the full list size, so a list holding only "\n" entries still shows the
        // error message while the total reads 0.
        if (inconsistencies.size() > 0) {
            JOptionPane.showMessageDialog(this, "Atenção! Foram identificadas inconsistências nas informações prestadas ao Sagres." + "\nAntes de efetuar a exportação, corrija estas inconsistencias.", "Inconsistencias...", JOptionPane.ERROR_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this, "A base de dados foi validada com sucesso.", "Sucesso...", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void onPrint(ActionEvent evt) {
        // With no inconsistencies, nothing is printed and no message is shown.
        if (inconsistencies != null && inconsistencies.size() != 0) {
            try {
                Collection<ExportReportRow> relatorioExportacao = new ArrayList<ExportReportRow>();
                for (String s : inconsistencies) {
                    relatorioExportacao.add(new ExportReportRow(s));
                }
                ColecaoDataSource colecaoDataSource = new ColecaoDataSource(relatorioExportacao);
                Map<Object, Object> parametros = new HashMap<Object, Object>();
                parametros.put("UGESTORA", MainFrame.unidadeGestora.getDescricao());
                // COMPETENCIA joins month and year with a slash using their own string forms, with
                // no padding added here.
                parametros.put("COMPETENCIA", MainFrame.unidadeGestora.getMesReferencia() + "/" + MainFrame.unidadeGestora.getAnoReferencia());
                ExibeRelThread thread = new ExibeRelThread("relProcessamentoExp");
                thread.configurarRelatorio(colecaoDataSource, "reports/relProcessamentoExp", parametros, true);
                thread.start();
            } catch (Exception e1) {
                // Failures while building or starting the report are printed to standard error,
                // and the dialog stays open.
                e1.printStackTrace();
            }
            return;
        }
    }

    public void onShow() {

    }

    private EntityManager getEntityManager() {
        return entityManager;
    }

    private JButton closeButton;
    private JButton printButton;
    private JButton validateButton;
    private JLabel totalLabel;
    private JList resultList;
    private JPanel validationPanel;
    private JScrollPane resultScroll;
    private JTabbedPane tabbedPane;

}
