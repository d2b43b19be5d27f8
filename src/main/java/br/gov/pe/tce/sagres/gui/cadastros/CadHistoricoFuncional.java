package br.gov.pe.tce.sagres.gui.cadastros;

import br.gov.pe.tce.sagres.dao.HistoricoFuncionalDao;
import br.gov.pe.tce.sagres.entity.Cargo;
import br.gov.pe.tce.sagres.entity.HistoricoFuncional;
import br.gov.pe.tce.sagres.entity.Lotacao;
import br.gov.pe.tce.sagres.entity.Servidor;
import br.gov.pe.tce.sagres.entity.TipoAtoPessoal;
import br.gov.pe.tce.sagres.entity.TipoMotivoInativacao;
import br.gov.pe.tce.sagres.entity.TipoRegimePrevidenciario;
import br.gov.pe.tce.sagres.entity.TipoRegimeTrabalho;
import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pi.tce.sagres.utils.AuditLog;
import br.gov.pi.tce.sagres.utils.BaseDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Logger;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXDatePicker;

/**
 * Cadastro de um histórico funcional do servidor escolhido no ServidorPanel.
 */
public class CadHistoricoFuncional extends BaseDialog {

    private HistoricoFuncionalDao persistence = new HistoricoFuncionalDao();
    private Logger logger = Logger.getLogger(CadHistoricoFuncional.class);
    private AuditLog errorLog = new AuditLog(MainFrame.unidadeGestora.getDescricao());
    private ServidorPanel mainWindow;
    private Servidor servidor;
    private boolean removendo;

    public CadHistoricoFuncional(JDialog dialog, HistoricoFuncional historico, ServidorPanel mainWindow, Servidor servidor) {
        super(MainFrame.unidadeGestora == null ? 0 : (int) MainFrame.unidadeGestora.getMesReferencia().shortValue(),
                MainFrame.unidadeGestora == null ? 0 : (int) MainFrame.unidadeGestora.getAnoReferencia().shortValue());
        this.mainWindow = mainWindow;
        this.servidor = servidor;
        initComponents();
        if (historico != null) {
            HistoricoFuncional h = persistence.getEntityManager().find(HistoricoFuncional.class, historico.getId());
            persistence.setSelected(h);
            alteracaoPicker.setDate(h.getDataAlteracao());
            liquidacaoField.setValue(h.getLiquidacao());
            atoComboBox.setSelectedItem(h.getAtoPessoal());
            cargoComboBox.setSelectedItem(h.getCargo());
            lotacaoComboBox.setSelectedItem(h.getLotacao());
            previdenciaComboBox.setSelectedItem(h.getRegimePrevidenciario());
            trabalhoComboBox.setSelectedItem(h.getRegimeTrabalho());
            inativacaoComboBox.setSelectedItem(h.getMotivoInativacao());
        } else {
            persistence.setSelected(new HistoricoFuncional());
            for (JComboBox combo : new JComboBox[] { atoComboBox, cargoComboBox, lotacaoComboBox, previdenciaComboBox, trabalhoComboBox, inativacaoComboBox }) {
                combo.setSelectedItem(null);
            }
            removeButton.setEnabled(false);
        }
        super.configurar(dialog, persistence);
        adicionarListenerJanela();
        finalizarInicializacao();
    }

    private void initComponents() {
        bindingGroup = new BindingGroup();
        atos = listar("SELECT t FROM TipoAtoPessoal t order by t.numero");
        cargos = listar("SELECT c FROM Cargo c order by c.nome");
        lotacoes = listar("SELECT l FROM Lotacao l order by l.nomeclatura");
        regimesPrevidenciarios = listar("SELECT t FROM TipoRegimePrevidenciario t order by t.numero");
        regimesTrabalho = listar("SELECT t FROM TipoRegimeTrabalho t order by t.numero");
        motivosInativacao = listar("SELECT t FROM TipoMotivoInativacao t order by t.numero");

        alteracaoPicker = new JXDatePicker();
        liquidacaoField = new JFormattedTextField(new NumberFormatter(NumberFormat.getIntegerInstance()));
        atoComboBox = new JComboBox<>();
        cargoComboBox = new JComboBox<>();
        lotacaoComboBox = new JComboBox<>();
        previdenciaComboBox = new JComboBox<>();
        trabalhoComboBox = new JComboBox<>();
        inativacaoComboBox = new JComboBox<>();
        mensagemField = new JTextField();
        saveButton = new JButton();
        removeButton = new JButton();
        closeButton = new JButton();
        dadosPanel = new JPanel();

        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, atos, atoComboBox));
        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, cargos, cargoComboBox));
        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, lotacoes, lotacaoComboBox));
        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, regimesPrevidenciarios, previdenciaComboBox));
        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, regimesTrabalho, trabalhoComboBox));
        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, motivosInativacao, inativacaoComboBox));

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
                "Hist\u00f3rico Funcional de " + servidor.getNome()));
        montarLayout(new String[] { "Dt. Movimenta\u00e7\u00e3o:", "N\u00ba Liquida\u00e7\u00e3o:", "Ato Pessoal:", "Cargo:", "Lota\u00e7\u00e3o:",
                    "Regime Previdenci\u00e1rio:", "Regime de Trabalho:", "Motivo da Inativa\u00e7\u00e3o:" },
                new JComponent[] { alteracaoPicker, liquidacaoField, atoComboBox, cargoComboBox, lotacaoComboBox,
                    previdenciaComboBox, trabalhoComboBox, inativacaoComboBox });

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
                HistoricoFuncional historico = persistence.getSelected();
                historico.setDataAlteracao(alteracaoPicker.getDate());
                historico.setLiquidacao(liquidacaoField.getValue() == null ? 0 : ((Number) liquidacaoField.getValue()).intValue());
                historico.setAtoPessoal((TipoAtoPessoal) atoComboBox.getSelectedItem());
                historico.setCargo((Cargo) cargoComboBox.getSelectedItem());
                historico.setLotacao((Lotacao) lotacaoComboBox.getSelectedItem());
                historico.setRegimePrevidenciario((TipoRegimePrevidenciario) previdenciaComboBox.getSelectedItem());
                historico.setRegimeTrabalho((TipoRegimeTrabalho) trabalhoComboBox.getSelectedItem());
                historico.setMotivoInativacao((TipoMotivoInativacao) inativacaoComboBox.getSelectedItem());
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

    private List listar(String jpql) {
        return persistence.getEntityManager().createQuery(jpql).getResultList();
    }

    private JButton closeButton;
    private JButton removeButton;
    private JButton saveButton;
    private JComboBox atoComboBox;
    private JComboBox cargoComboBox;
    private JComboBox lotacaoComboBox;
    private JComboBox previdenciaComboBox;
    private JComboBox trabalhoComboBox;
    private JComboBox inativacaoComboBox;
    private JFormattedTextField liquidacaoField;
    private JTextField mensagemField;
    private JXDatePicker alteracaoPicker;
    private JPanel dadosPanel;
    private List<TipoAtoPessoal> atos;
    private List<Cargo> cargos;
    private List<Lotacao> lotacoes;
    private List<TipoRegimePrevidenciario> regimesPrevidenciarios;
    private List<TipoRegimeTrabalho> regimesTrabalho;
    private List<TipoMotivoInativacao> motivosInativacao;
    private BindingGroup bindingGroup;
}
