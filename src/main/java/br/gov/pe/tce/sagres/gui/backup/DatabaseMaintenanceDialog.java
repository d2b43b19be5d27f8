/*
 * Shows a dialog that explains a database operation and runs it when the user presses Iniciar. By
 * default the operation compresses the Derby tables listed by ClasseExportacao through
 * TableCompressor, then reports completion. The public constructor fixes the maintenance title and
 * notice, records the dialog in the static instance field and configures it against its parent.
 * The protected constructor only builds the same layout with another title and text, and onStart
 * is left for a subclass to redefine. Sair clears instance and closes the dialog, and the
 * reference period of MainFrame.unidadeGestora is read at construction, so that unit must be
 * loaded first.
 */
package br.gov.pe.tce.sagres.gui.backup;

import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pi.tce.sagres.utils.BaseDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;

public class DatabaseMaintenanceDialog  extends BaseDialog{

    /**
     * Set only by the public constructor and cleared by onExit; dialogs built through the
     * protected constructor never set it.
     */
    public static DatabaseMaintenanceDialog instance = null;
    private Logger logger = Logger.getLogger(DatabaseMaintenanceDialog.class);

    /**
     * Chains to the protected constructor first so all components exist, then sets instance, and
     * only after that calls configurar with no second argument.
     */
    public DatabaseMaintenanceDialog(final javax.swing.JDialog parent) {
        this("Manutenção da Base de Dados Derby", "     Este procedimento irá maximizar os dados salvos na sua base de dados, porém\ndependendo da capacidade de processamento do seu computador, este procedimento\nlevará alguns minutos até ser concluído!\n     Após iniciar o processo não cancele a operação.");
        instance = this;
        super.configurar(parent, null);
    }

    /** Mesmo leiaute para outras operações sobre a base (Backup, Tratamento de Dados): cada uma configura o diálogo e redefine onStart. */
    protected DatabaseMaintenanceDialog(String titulo, String texto) {
        // Month and year are narrowed to short for BaseDialog; both getters are dereferenced, so a
        // unit without a reference month or year makes construction fail with a
        // NullPointerException.
        super(MainFrame.unidadeGestora.getMesReferencia().shortValue(), MainFrame.unidadeGestora.getAnoReferencia().shortValue());
        initComponents(titulo, texto);
    }


    /**
     * Builds every component, fills titleLabel with titulo and infoText with texto, wires both
     * buttons, and lays out the info panel, the progress panel and the dialog itself.
     */
    private void initComponents(String titulo, String texto) {
        iconLabel = new JLabel();
        infoPanel = new JPanel();
        titleLabel = new JLabel();
        scrollPane = new JScrollPane();
        infoText = new JTextArea();
        progressPanel = new JPanel();
        progressBar = new JProgressBar();
        exitButton = new JButton();
        startButton = new JButton();

        // A missing /img/database.png makes getResource return null, and the ImageIcon constructor
        // then throws, so the dialog cannot be built without that resource.
        iconLabel.setIcon(new ImageIcon(getClass().getResource("/img/database.png"))); // NOI18N


        infoPanel.setBorder(BorderFactory.createEtchedBorder());

        titleLabel.setText(titulo);

        // The notice is display-only: it cannot be edited, and its 5 rows by 20 columns set a
        // preferred size that the vertical layout keeps fixed.
        infoText.setBackground(new Color(238, 238, 238));
        infoText.setColumns(20);
        infoText.setEditable(false);
        infoText.setRows(5);
        infoText.setText(texto);
        scrollPane.setViewportView(infoText);

        GroupLayout infoPanelLayout = new GroupLayout(infoPanel);
        infoPanel.setLayout(infoPanelLayout);
        // The scroll pane is at least its default size, prefers 527 pixels and may widen without
        // limit; the title sits above it at its natural width.
        infoPanelLayout.setHorizontalGroup(
                infoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(infoPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(infoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 527, Short.MAX_VALUE)
                                        .addComponent(titleLabel))
                                .addContainerGap())
        );
        infoPanelLayout.setVerticalGroup(
                infoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(infoPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(titleLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        progressPanel.setBorder(BorderFactory.createEtchedBorder());

        GroupLayout progressPanelLayout = new GroupLayout(progressPanel);
        progressPanel.setLayout(progressPanelLayout);
        // The progress bar prefers 407 by 26 pixels and stretches in both directions to fill its
        // bordered panel.
        progressPanelLayout.setHorizontalGroup(
                progressPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 407, Short.MAX_VALUE)
        );
        progressPanelLayout.setVerticalGroup(
                progressPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE)
        );

        exitButton.setText("Sair.");
        exitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onExit(evt);
            }
        });

        startButton.setText("Iniciar");
        // The listener runs on the event dispatch thread, so onStart blocks repainting and input
        // until it returns.
        startButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onStart(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The icon sits on the left, and to its right the info panel spans the width above a row
        // made of the progress panel, Iniciar and Sair, in that order.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(iconLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(progressPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(startButton)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(exitButton))
                                        .addComponent(infoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        // The parallel group is created non-resizable; the buttons are fixed at 28 and 30 pixels
        // high and share a baseline beside the progress panel.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(infoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addComponent(progressPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                .addComponent(exitButton, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                                                                .addComponent(startButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))))
                                        .addComponent(iconLabel))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Opens a fresh EntityManager from MainFrame.emf for TableCompressor, which runs one compress
     * call per ClasseExportacao table, each in its own transaction. A table that fails is printed
     * and rolled back and the loop goes on, so the completion message appears even when some
     * tables failed.
     */
    protected void onStart(ActionEvent evt) {
        TableCompressor.compressTables(MainFrame.emf.createEntityManager());
        JOptionPane.showMessageDialog(this, "O Processo de Manutenção foi concluído!!", "Conclusão", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Clears instance before fechar; a later call to the public constructor sets it again.
     */
    private void onExit(ActionEvent evt) {
        instance = null;
        fechar();
    }


    private JLabel iconLabel;
    private JProgressBar progressBar;
    private JButton exitButton;
    private JButton startButton;
    private JLabel titleLabel;
    private JPanel infoPanel;
    private JPanel progressPanel;
    private JScrollPane scrollPane;
    private JTextArea infoText;
}
