/*
 * A dialog shared by the records tied to one servidor. montarTela builds the buttons, the message
 * field and a two-column form from the labels and fields a subclass supplies. concluirConstrucao
 * then binds the dialog to the DaoDoServidor. Save either deletes the chosen record, when Remover
 * was clicked first, or copies the screen into the record with preencher, validates it and saves
 * it. Failures are logged and shown in the red message field. Closing by Fechar or by the window's
 * X refreshes the ServidorPanel's list of servidores.
 */
package br.gov.pe.tce.sagres.gui.cadastros;

import br.gov.pe.tce.sagres.dao.DaoDoServidor;
import br.gov.pe.tce.sagres.entity.Servidor;
import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pi.tce.sagres.utils.AuditLog;
import br.gov.pi.tce.sagres.utils.BaseDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.apache.log4j.Logger;

/**
 * Base das telas de cadastro dos registros ligados ao servidor escolhido no ServidorPanel
 * (CadDependente, CadHistoricoPessoal, CadHistoricoFuncional): leiaute, mensagem e o fluxo
 * Salvar/Remover/Fechar. Cada tela monta seus campos e copia-os para o registro em preencher().
 */
public abstract class CadRegistroDoServidor<T> extends BaseDialog {

    /**
     * The DAO holds the chosen record and its own EntityManager. Subclasses use it to read the
     * record and the servidor reference.
     */
    protected final DaoDoServidor<T> persistence;
    private Logger logger = Logger.getLogger(getClass());
    /**
     * The audit log is labelled with the description of the current UG, or with null when no UG is
     * loaded.
     */
    private AuditLog errorLog = new AuditLog(MainFrame.unidadeGestora == null ? null : MainFrame.unidadeGestora.getDescricao());
    private ServidorPanel mainWindow;
    private Servidor servidor;
    /**
     * Set by Remover and consumed by the next Save, which then deletes instead of saving.
     */
    private boolean removendo;

    protected CadRegistroDoServidor(DaoDoServidor<T> persistence, ServidorPanel mainWindow, Servidor servidor) {
        // Passes the month first and then the year of the current UG's reference period. Both are
        // 0 when no UG is loaded.
        super(MainFrame.unidadeGestora == null ? 0 : MainFrame.unidadeGestora.getMesReferencia().shortValue(),
                MainFrame.unidadeGestora == null ? 0 : MainFrame.unidadeGestora.getAnoReferencia().shortValue());
        this.persistence = persistence;
        this.mainWindow = mainWindow;
        this.servidor = servidor;
    }

    /** Copia os campos da tela para o registro escolhido antes de validá-lo e gravá-lo. */
    protected abstract void preencher(T registro);

    /** Fim do construtor da tela: registro novo não se remove; liga a tela ao diálogo. */
    protected void concluirConstrucao(JDialog dialog, boolean novo) {
        // A record that has not been saved has nothing to delete, so Remover starts disabled.
        // removeButton must already exist, which means montarTela has to run before this method.
        if (novo) {
            removeButton.setEnabled(false);
        }
        super.configurar(dialog, persistence);
        adicionarListenerJanela();
        finalizarInicializacao();
    }

    /** Botões Salvar/Remover/Fechar, mensagem e leiaute da tela com os campos do registro. */
    protected void montarTela(String registro, String[] rotulos, JComponent[] campos) {
        mensagemField = new JTextField();
        saveButton = new JButton();
        removeButton = new JButton();
        closeButton = new JButton();
        dadosPanel = new JPanel();

        // One listener serves all three buttons and picks the action by the event source.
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

        // The title reads the record kind followed by "de" and the servidor's name.
        dadosPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)),
                registro + " de " + servidor.getNome()));
        montarLayout(rotulos, campos);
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
        // Each pass adds one label and one field as a row. campos sets the row count, so rotulos
        // must have at least as many entries, and any extra labels are ignored.
        for (int i = 0; i < campos.length; i++) {
            JLabel rotulo = new JLabel(rotulos[i]);
            colunaRotulos.addComponent(rotulo);
            // Fields stretch horizontally: the default minimum, a preferred width of 300 and no
            // maximum.
            colunaCampos.addComponent(campos[i], GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE);
            // The label and the field share a baseline, and the field keeps its preferred height.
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
            // Remover was clicked earlier, so this Save performs the deletion. Once it commits,
            // the record is gone, so both buttons are disabled.
            if (removendo) {
                persistence.excluir();
                removendo = false;
                removeButton.setEnabled(false);
                saveButton.setEnabled(false);
            } else {
                // The screen values must be copied in before validar. For a record whose id is
                // null or 0, validar also registers it as new, stamping the UG and the reference
                // period. It then runs Bean Validation and the subclass's own checks.
                preencher(persistence.getSelected());
                String erro = persistence.validar();
                if (erro != null) {
                    JOptionPane.showMessageDialog(this, erro, "Dados incorretos", JOptionPane.ERROR_MESSAGE);
                    // Returns without clearing the altered flag, so the unsaved state stays
                    // pending.
                    return;
                }
                // salvar registers a new record, or merges a detached one, and then commits. A
                // record that is now stored can be removed, so Remover is enabled.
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
        // This only flags the deletion. Nothing reaches the database until Save.
        removendo = true;
        super.setAlterado(true);
        mensagemField.setText("Clique em 'Salvar' para efetivar a Exclus\u00e3o.");
    }

    private void close(ActionEvent event) {
        // Refreshes the list before closing so the panel shows what was just saved or deleted.
        if (super.podeProsseguir()) {
            mainWindow.refreshServidores();
            super.fechar();
        }
    }

    /** Fechar pelo X da janela também atualiza a lista de servidores. */
    @Override
    public void adicionarListenerJanela() {
        // The X path refreshes the list but, unlike Fechar, does not call podeProsseguir.
        super.getDialog().addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(java.awt.event.WindowEvent evt) {
                mainWindow.refreshServidores();
            }
        });
    }

    /** O servidor do registro, pelo EntityManager da tela. */
    protected Servidor referenciaServidor() {
        // Returns a reference from the DAO's EntityManager. The servidor passed to the constructor
        // can belong to another EntityManager, so the record should point to this one rather than
        // to that servidor.
        return persistence.getEntityManager().getReference(Servidor.class, servidor.getId());
    }

    protected static String texto(JTextField campo) {
        // Turns blank or whitespace-only text into null and trims anything else; for example, "
        // abc " gives "abc".
        return campo.getText() == null || campo.getText().trim().equals("") ? null : campo.getText().trim();
    }

    /**
     * These components are created in montarTela and stay null until it has run.
     */
    private JButton closeButton;
    private JButton removeButton;
    private JButton saveButton;
    private JTextField mensagemField;
    private JPanel dadosPanel;
}
