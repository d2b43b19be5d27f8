package br.gov.pe.tce.sagres.gui.cadastros;

import br.gov.pe.tce.sagres.dao.HistoricoPessoalDao;
import br.gov.pe.tce.sagres.entity.CodigoBanco;
import br.gov.pe.tce.sagres.entity.HistoricoPessoal;
import br.gov.pe.tce.sagres.entity.Servidor;
import br.gov.pe.tce.sagres.entity.TipoEscolaridade;
import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pi.tce.sagres.utils.AuditLog;
import br.gov.pi.tce.sagres.utils.BaseDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.apache.log4j.Logger;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXDatePicker;

/**
 * Cadastro de um histórico pessoal do servidor escolhido no ServidorPanel.
 */
public class CadHistoricoPessoal extends BaseDialog {

    private HistoricoPessoalDao persistence = new HistoricoPessoalDao();
    private Logger logger = Logger.getLogger(CadHistoricoPessoal.class);
    private AuditLog errorLog = new AuditLog(MainFrame.unidadeGestora.getDescricao());
    private ServidorPanel mainWindow;
    private Servidor servidor;
    private boolean removendo;

    public CadHistoricoPessoal(JDialog dialog, HistoricoPessoal historico, ServidorPanel mainWindow, Servidor servidor) {
        super(MainFrame.unidadeGestora == null ? 0 : (int) MainFrame.unidadeGestora.getMesReferencia().shortValue(),
                MainFrame.unidadeGestora == null ? 0 : (int) MainFrame.unidadeGestora.getAnoReferencia().shortValue());
        this.mainWindow = mainWindow;
        this.servidor = servidor;
        initComponents();
        if (historico != null) {
            HistoricoPessoal h = persistence.getEntityManager().find(HistoricoPessoal.class, historico.getId());
            persistence.setSelected(h);
            alteracaoPicker.setDate(h.getDataAlteracao());
            escolaridadeComboBox.setSelectedItem(h.getTipoEscolaridade());
            municipioField.setText(h.getMunicipio());
            bancoComboBox.setSelectedItem(h.getBanco());
            agenciaField.setText(h.getAgencia());
            contaField.setText(h.getConta());
        } else {
            persistence.setSelected(new HistoricoPessoal());
            escolaridadeComboBox.setSelectedItem(null);
            bancoComboBox.setSelectedItem(null);
            removeButton.setEnabled(false);
        }
        super.configurar(dialog, persistence);
        adicionarListenerJanela();
        finalizarInicializacao();
    }

    private void initComponents() {
        bindingGroup = new BindingGroup();
        escolaridades = persistence.getEntityManager().createQuery(
                "SELECT t FROM TipoEscolaridade t order by t.numero", TipoEscolaridade.class).getResultList();
        bancos = persistence.getEntityManager().createQuery(
                "SELECT b FROM CodigoBanco b order by b.numero", CodigoBanco.class).getResultList();

        alteracaoPicker = new JXDatePicker();
        escolaridadeComboBox = new JComboBox<>();
        municipioField = new JTextField();
        bancoComboBox = new JComboBox<>();
        agenciaField = new JTextField();
        contaField = new JTextField();
        mensagemField = new JTextField();
        saveButton = new JButton();
        removeButton = new JButton();
        closeButton = new JButton();
        dadosPanel = new JPanel();

        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, escolaridades, escolaridadeComboBox));
        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, bancos, bancoComboBox));

        ActionListener eventHandler = new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                if (evt.getSource() == saveButton) {
                    save(evt);
                } else if (evt.getSource() == removeButton) {
                    remove(evt);
                } else if (evt.getSource() == closeButton) {
                    close(evt);
                }
            }
        };
        saveButton.setIcon(new ImageIcon(getClass().getResource("/img/salvar.png"))); // NOI18N
        saveButton.setMnemonic(KeyEvent.VK_F12);
        saveButton.setText("<html>Salvar- <u>F12</u></html>");
        saveButton.addActionListener(eventHandler);
        removeButton.setIcon(new ImageIcon(getClass().getResource("/img/remover.png"))); // NOI18N
        removeButton.setText("Remover");
        removeButton.addActionListener(eventHandler);
        closeButton.setIcon(new ImageIcon(getClass().getResource("/img/sair.png"))); // NOI18N
        closeButton.setMnemonic(KeyEvent.VK_F4);
        closeButton.setText("<html>Fechar - <u>F4</u></html>");
        closeButton.addActionListener(eventHandler);
        mensagemField.setEditable(false);
        mensagemField.setForeground(new Color(255, 0, 0));

        dadosPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)),
                "Hist\u00f3rico Pessoal de " + servidor.getNome()));
        montarLayout(new String[] { "Dt. Altera\u00e7\u00e3o:", "Escolaridade:", "Munic\u00edpio:", "Banco:", "Ag\u00eancia:", "Conta:" },
                new JComponent[] { alteracaoPicker, escolaridadeComboBox, municipioField, bancoComboBox, agenciaField, contaField });

        bindingGroup.bind();
    }

    /** Leiaute: rótulos e campos em duas colunas, mensagem e botões abaixo. */
    private void montarLayout(String[] rotulos, JComponent[] campos) {
        GroupLayout dadosLayout = new GroupLayout(dadosPanel);
        dadosPanel.setLayout(dadosLayout);
        dadosLayout.setAutoCreateGaps(true);
        dadosLayout.setAutoCreateContainerGaps(true);
        GroupLayout.ParallelGroup colunaRotulos = dadosLayout.createParallelGroup(Alignment.TRAILING);
        GroupLayout.ParallelGroup colunaCampos = dadosLayout.createParallelGroup(Alignment.LEADING);
        GroupLayout.SequentialGroup linhas = dadosLayout.createSequentialGroup();
        for (int i = 0; i < campos.length; i++) {
            JLabel rotulo = new JLabel(rotulos[i]);
            colunaRotulos.addComponent(rotulo);
            colunaCampos.addComponent(campos[i], GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE);
            linhas.addGroup(dadosLayout.createParallelGroup(Alignment.BASELINE).addComponent(rotulo)
                    .addComponent(campos[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        }
        dadosLayout.setHorizontalGroup(dadosLayout.createSequentialGroup().addGroup(colunaRotulos).addGroup(colunaCampos));
        dadosLayout.setVerticalGroup(linhas);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(dadosPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(mensagemField, GroupLayout.DEFAULT_SIZE, 460, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(dadosPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(mensagemField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(removeButton)
                    .addComponent(saveButton)
                    .addComponent(closeButton))
                .addContainerGap()
        );
    }

    private void save(ActionEvent event) {
        try {
            if (removendo) {
                persistence.excluir();
                removendo = false;
                removeButton.setEnabled(false);
                saveButton.setEnabled(false);
            } else {
                HistoricoPessoal historico = persistence.getSelected();
                historico.setDataAlteracao(alteracaoPicker.getDate());
                historico.setTipoEscolaridade((TipoEscolaridade) escolaridadeComboBox.getSelectedItem());
                historico.setMunicipio(texto(municipioField));
                historico.setBanco((CodigoBanco) bancoComboBox.getSelectedItem());
                historico.setAgencia(texto(agenciaField));
                historico.setConta(texto(contaField));
                historico.setServidor(persistence.getEntityManager().getReference(Servidor.class, servidor.getId()));
                String erro = persistence.validar();
                if (erro != null) {
                    JOptionPane.showMessageDialog(this, erro, "Dados incorretos", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                persistence.salvar();
                removeButton.setEnabled(true);
            }
            super.setAlterado(false);
            mensagemField.setText("Transa\u00e7\u00e3o conclu\u00edda com sucesso.");
        } catch (Exception e) {
            logger.error(getClass().getName() + " - metodo save", e);
            errorLog.registrarErro(getClass().getName() + " - metodo save", e);
            mensagemField.setText("N\u00e3o foi poss\u00edvel efetivar opera\u00e7\u00e3o.");
        }
    }

    private void remove(ActionEvent event) {
        if (!super.podeProsseguir()) {
            return;
        }
        removendo = true;
        super.setAlterado(true);
        mensagemField.setText("Clique em 'Salvar' para efetivar a Exclus\u00e3o.");
    }

    private void close(ActionEvent event) {
        if (super.podeProsseguir()) {
            mainWindow.refreshServidores();
            super.fechar();
        }
    }

    /** Fechar pelo X da janela também atualiza a lista de servidores. */
    @Override
    public void adicionarListenerJanela() {
        super.getDialog().addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(java.awt.event.WindowEvent evt) {
                mainWindow.refreshServidores();
            }
        });
    }

    private static String texto(JTextField campo) {
        return campo.getText() == null || campo.getText().trim().equals("") ? null : campo.getText().trim();
    }

    private JButton closeButton;
    private JButton removeButton;
    private JButton saveButton;
    private JComboBox escolaridadeComboBox;
    private JComboBox bancoComboBox;
    private JTextField municipioField;
    private JTextField agenciaField;
    private JTextField contaField;
    private JTextField mensagemField;
    private JXDatePicker alteracaoPicker;
    private JPanel dadosPanel;
    private List<TipoEscolaridade> escolaridades;
    private List<CodigoBanco> bancos;
    private BindingGroup bindingGroup;
}
