/*
 * Shows a one-row panel where the user picks the month and year of a payroll report. The panel is
 * hosted in a frame and starts with the Management Unit's reference period. Visualizar checks the
 * month, builds the SQL with PayrollQuery and writes the period into the caller's parameter map.
 * It then hands the query, the report template and the JDBC login to an ExibeRelThread, which
 * fills and shows the report off the event thread. The static payrollReportInstance points at the
 * open panel until Fechar is clicked or the host frame closes.
 */
package br.gov.pe.tce.sagres.gui.reports;

import br.gov.pe.tce.sagres.consulta.PayrollQuery;
import br.gov.pe.tce.sagres.gui.LoginFrame;
import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pi.tce.sagres.utils.BaseDialog;
import br.gov.pi.tce.sagres.utils.ExibeRelThread;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Relatório da folha de pagamento de um mês/ano, sobre a base da Unidade Gestora.
 */
public class PayrollReportDialog extends BaseDialog {

    /**
     * Set at the end of the constructor; set back to null by the Fechar button and by the host
     * frame's windowClosed event.
     */
    public static PayrollReportDialog payrollReportInstance = null;
    private String nomeRelatorio;
    /**
     * The caller's own map; visualizar writes its two period keys into it on every click,
     * replacing the previous values.
     */
    private Map parametros;
    private String titulo;

    /**
     * @param nomeRelatorio modelo em reports/ (ex.: relFolhaPagamento)
     * @param parametros recebe MES_REFERENCIA e ANO_REFERENCIA
     * @param jasper, csv, pdf não usados
     * @param titulo título da janela do relatório
     */
    public PayrollReportDialog(JFrame frame, String nomeRelatorio, Map parametros, String jasper, String csv, String pdf, String titulo) {
        // Reads the reference period from MainFrame.unidadeGestora, so that object and both of its
        // values must be non-null before any instance is built.
        super(MainFrame.unidadeGestora.getMesReferencia().shortValue(), MainFrame.unidadeGestora.getAnoReferencia().shortValue());
        this.nomeRelatorio = nomeRelatorio;
        this.parametros = parametros;
        this.titulo = titulo;
        // The components must exist before the instance is published and the frame is attached.
        initComponents();
        payrollReportInstance = this;
        // Stores the frame so that fechar can dispose it later.
        super.configurar(frame);
        // Clears the static reference even when the frame is closed by other means than Fechar,
        // such as its title bar button.
        frame.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(WindowEvent evt) {
                payrollReportInstance = null;
            }
        });
    }

    private void initComponents() {
        mesLabel = new JLabel();
        mesField = new JTextField();
        anoLabel = new JLabel();
        anoField = new JTextField();
        visualizarButton = new JButton();
        fecharButton = new JButton();

        mesLabel.setText("Mês:");
        mesField.setColumns(3);
        // Starts the fields from the unit's current period, so clicking Visualizar at once reports
        // that month.
        mesField.setText(String.valueOf(MainFrame.unidadeGestora.getMesReferencia()));
        anoLabel.setText("Ano:");
        anoField.setColumns(5);
        anoField.setText(String.valueOf(MainFrame.unidadeGestora.getAnoReferencia()));

        visualizarButton.setIcon(new ImageIcon(getClass().getResource("/img/imprimir.png"))); // NOI18N
        visualizarButton.setText("Visualizar");
        visualizarButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                visualizar(evt);
            }
        });

        fecharButton.setIcon(new ImageIcon(getClass().getResource("/img/sair.png"))); // NOI18N
        fecharButton.setText("Fechar");
        fecharButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Cleared before fechar disposes the frame; the frame's windowClosed listener
                // would clear it again, which does no harm.
                payrollReportInstance = null;
                fechar();
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // A single row from left to right: month, year, then the two buttons.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(mesLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(mesField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(anoLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(anoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(visualizarButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(fecharButton)
                                .addContainerGap())
        );
        // All six components share one baseline row, and the trailing gap can grow to absorb extra
        // height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(mesLabel)
                                        .addComponent(mesField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(anoLabel)
                                        .addComponent(anoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(visualizarButton)
                                        .addComponent(fecharButton))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private void visualizar(ActionEvent evt) {
        String consulta;
        try {
            // Only the month is checked here. For example, " 3 " passes, while "13" or "abc" shows
            // the warning and returns before the map is touched.
            int mes = Integer.parseInt(mesField.getText().trim());
            if (mes < 1 || mes > 12) {
                // An out-of-range month is thrown as a parse error, so both cases reach the same
                // warning.
                throw new NumberFormatException();
            }
            consulta = PayrollQuery.payrollQuery(mesField.getText(), anoField.getText());
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Informe o mês (1 a 12) e o ano da folha.", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Runs only after the query was built, so a rejected input never changes the parameters.
        parametros.put("MES_REFERENCIA", mesField.getText().trim());
        parametros.put("ANO_REFERENCIA", anoField.getText().trim());
        // The title becomes the thread name, and the thread uses it as the viewer title when it is
        // not empty.
        ExibeRelThread thread = new ExibeRelThread(titulo);
        // The template is looked up under reports/, and the thread opens its own JDBC connection
        // using the login stored by LoginFrame.
        thread.configurarRelatorio(consulta, "reports/" + nomeRelatorio, parametros, MainFrame.urlBanco, MainFrame.driverBanco,
                LoginFrame.configDB.getUsuario(), LoginFrame.configDB.getSenha());
        // Returns at once; the thread shows the empty-report or failure messages itself.
        thread.start();
    }

    /**
     * Returns the frame stored by configurar, or null if none was stored.
     */
    public JFrame getJanela() {
        return super.getFrame();
    }

    private JLabel mesLabel;
    private JTextField mesField;
    private JLabel anoLabel;
    private JTextField anoField;
    private JButton visualizarButton;
    private JButton fecharButton;
}
