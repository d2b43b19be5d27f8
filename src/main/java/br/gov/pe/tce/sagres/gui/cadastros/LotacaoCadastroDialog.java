/*
 * A Swing dialog for maintaining Lotacao records, each with a code, a name and an optional
 * UnidadeGestoraAdm. It opens one EntityManager transaction at construction. It loads every
 * Lotacao and every unit through JPA and binds them to a table, two text fields and a combo, so
 * edits to the selected row write straight into the entity objects. Novo persists a new entity and
 * Remover removes the selected one; those changes stay pending until Salvar validates and commits
 * through the PersistenceHelper, after which the list is reloaded. The helper's current entity is
 * shared state read by remover and salvar, and the selection listener clears it when another row
 * is chosen.
 */
package br.gov.pe.tce.sagres.gui.cadastros;

import br.gov.pe.tce.sagres.persistence.PersistenceHelper;
import br.gov.pe.tce.sagres.entity.Lotacao;
import br.gov.pe.tce.sagres.entity.UnidadeGestoraAdm;
import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pi.tce.sagres.utils.AuditLog;
import br.gov.pi.tce.sagres.utils.BaseDialog;
import br.gov.pi.tce.sagres.utils.MergeCellRenderer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.Beans;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JComboBoxBinding;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * All user events reach the action methods below through one CadastroEventHandler, which tells
 * them apart by event source.
 */
public class LotacaoCadastroDialog extends BaseDialog {
	private PersistenceHelper persistence = new PersistenceHelper();
	private Logger logger = Logger.getLogger(LotacaoCadastroDialog.class);
	/**
	 * The reporter is labelled with the current MainFrame unit's description, or null when no unit
	 * is loaded.
	 */
	private AuditLog errorReporter = new AuditLog(MainFrame.unidadeGestora == null ? null : MainFrame.unidadeGestora.getDescricao());
	/**
	 * The constructor sets this to the newest dialog; it goes back to null only when fechar gets
	 * past podeProsseguir.
	 */
	public static LotacaoCadastroDialog instance = null;
	/**
	 * Set true by novoRegistro and false by a mouse click on a row; salvar reads it to keep the
	 * newly persisted entity as the helper's current entity instead of replacing it with the
	 * selected row.
	 */
	public boolean inserting = false;
	/**
	 * Code of the last clicked row, or an empty string after Novo; after a rollback salvar writes
	 * it back into codigoField.
	 */
	public String selectedCodigo;
	private JLabel unidadeLabel;
	private JButton atualizarButton;
	private JButton fecharButton;
	private JButton novoButton;
	private JButton removerButton;
	private JButton salvarButton;
	private JComboBox searchTypeCombo;
	private JComboBox unidadeCombo;
	private JLabel searchLabel;
	private JPanel dadosPanel;
	private JTextField searchField;
	private JTextField codigoField;
	private JTextField messageField;
	private JTextField nomeField;
	private List<Lotacao> lotacoes;
	private List<UnidadeGestoraAdm> unidades;
	private JScrollPane scrollPane;
	private JTable table;
	private JLabel codigoLabel;
	private JLabel nomeLabel;
	private Query listQuery;
	private Query unidadesQuery;
    /**
     * Collects the auto bindings so they can be bound together at the end of initComponents.
     */
    private BindingGroup bindingGroup;
    
    /**
     * The transaction is begun before anything else so that the later persist, remove and commit
     * calls on the helper run inside it; design time skips it. initComponents must come before
     * configurar, configurarColunas and addSelectionListener, since all of them use the table.
     */
    public LotacaoCadastroDialog(JDialog dialog) {
        // Passes the reference month and year of the current unit as shorts, or 0 and 0 when no
        // unit is loaded.
        super(MainFrame.unidadeGestora == null ? 0 : MainFrame.unidadeGestora.getMesReferencia().shortValue(), MainFrame.unidadeGestora == null ? 0 : MainFrame.unidadeGestora.getAnoReferencia().shortValue());
        if (!Beans.isDesignTime()) {            
        	persistence.getEntityManager().getTransaction().begin();
        }
        initComponents();
        instance = this;
        super.configurar(dialog, persistence);
        configurarColunas();
        addSelectionListener();
        finalizarInicializacao();
    }

    /**
     * Builds the lists, bindings and layout. At design time both queries are null and both lists
     * are empty, so no EntityManager is used.
     */
    private void initComponents() {

        bindingGroup = new BindingGroup();

        // The left join keeps lotações that have no unit, and the fetch loads each unit together
        // with its row, so the table column and the combo can show it.
        listQuery = Beans.isDesignTime() ? null : persistence.getEntityManager().createQuery(
            	"SELECT l FROM Lotacao l left join fetch l.unidadeGestoraAdm order by l.nomeclatura"
        );
        // Observable so that add, remove and clear on lotacoes update the bound table; every later
        // reload changes this same list in place, because the binding holds this reference.
        lotacoes = Beans.isDesignTime() ? Collections.emptyList() : ObservableCollections.observableList(listQuery.getResultList());
        unidadesQuery = Beans.isDesignTime() ? null : persistence.getEntityManager().createQuery(
            "Select ap from UnidadeGestoraAdm ap order by numeroUGAdm"
        );
        unidades = Beans.isDesignTime() ? Collections.emptyList() : ObservableCollections.observableList(unidadesQuery.getResultList());

        scrollPane = new JScrollPane();
        table = new JTable();
        salvarButton = new JButton();
        atualizarButton = new JButton();
        novoButton = new JButton();
        removerButton = new JButton();
        fecharButton = new JButton();
        dadosPanel = new JPanel();
        codigoLabel = new JLabel();
        nomeLabel = new JLabel();
        codigoField = new JTextField();
        nomeField = new JTextField();
        unidadeLabel = new JLabel();
        unidadeCombo = new JComboBox<>();
        messageField = new JTextField();
        searchLabel = new JLabel();
        searchTypeCombo = new JComboBox<>();
        searchField = new JTextField();

        CadastroEventHandler handler = new CadastroEventHandler();

        table.setAutoCreateRowSorter(true);
        table.getTableHeader().setReorderingAllowed(false);
        // The columns are read-only, so rows change only through the detail field bindings below,
        // which write through selectedElement.
        JTableBinding binding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, lotacoes, table);
        
        JTableBinding.ColumnBinding binding1 = binding.addColumnBinding(ELProperty.create("${codigo}"));
        binding1.setColumnName("C\u00f3digo");
        binding1.setColumnClass(String.class);
        binding1.setEditable(false);

        JTableBinding.ColumnBinding binding5 = binding.addColumnBinding(ELProperty.create("${nomeclatura}"));
        binding5.setColumnName("Nome");
        binding5.setColumnClass(String.class);
        binding5.setEditable(false);

        JTableBinding.ColumnBinding binding9 = binding.addColumnBinding(ELProperty.create("${unidadeGestoraAdm}"));
        binding9.setColumnName("Unidade Gestora");
        binding9.setColumnClass(UnidadeGestoraAdm.class);
        binding9.setEditable(false);
        bindingGroup.addBinding(binding);
        binding.bind();

        table.addMouseListener(handler);
        table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        scrollPane.setViewportView(table);

        salvarButton.setIcon(new ImageIcon(getClass().getResource("/img/salvar.png")));
        salvarButton.setMnemonic(KeyEvent.VK_F12);
        salvarButton.setText("<html>Salvar- <u>F12</u></html>");
        salvarButton.addActionListener(handler);

        atualizarButton.setIcon(new ImageIcon(getClass().getResource("/img/atualizar.png")));
        atualizarButton.setMnemonic('t');
        atualizarButton.setText("<html>Atualizar - <u>F5</u></html>");
        atualizarButton.addActionListener(handler);

        novoButton.setIcon(new ImageIcon(getClass().getResource("/img/novo.png")));
        novoButton.setMnemonic('v');
        novoButton.setText("<html>Novo - <u>F7</u></html>");
        novoButton.addActionListener(handler);

        removerButton.setIcon(new ImageIcon(getClass().getResource("/img/remover.png")));
        removerButton.setText("Remover");
        
        // Remover is enabled only while a table row is selected.
        AutoBinding binding13 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, table, ELProperty.create("${selectedElement != null}"), removerButton, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding13);
        removerButton.addActionListener(handler);

        fecharButton.setIcon(new ImageIcon(getClass().getResource("/img/sair.png")));
        fecharButton.setMnemonic('s');
        fecharButton.setText("<html>Fechar - <u>F4</u></html>");
        fecharButton.addActionListener(handler);

        dadosPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)), "Dados da Lota\u00e7\u00e3o"));

        codigoLabel.setText("C\u00f3digo:");
        nomeLabel.setText("Nome:");

        // Typing in the field writes the code straight into the selected Lotacao; the paired
        // enabled binding disables the field when nothing is selected.
        AutoBinding binding14 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement.codigo}"), codigoField, BeanProperty.create("text"));
        bindingGroup.addBinding(binding14);
        AutoBinding binding15 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement != null}"), codigoField, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding15);
        codigoField.addActionListener(handler);

        AutoBinding binding16 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement.nomeclatura}"), nomeField, BeanProperty.create("text"));
        bindingGroup.addBinding(binding16);
        AutoBinding binding17 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement != null}"), nomeField, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding17);
        nomeField.addActionListener(handler);

        unidadeLabel.setText("Unidade Gestora:");

        // The combo lists every unit; binding19 shows the selected row's unit and writes the
        // user's choice back to that entity.
        JComboBoxBinding binding18 = SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, unidades, unidadeCombo);
        bindingGroup.addBinding(binding18);

        AutoBinding binding19 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement.unidadeGestoraAdm}"), unidadeCombo, BeanProperty.create("selectedItem"));
        bindingGroup.addBinding(binding19);
        AutoBinding binding20 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement != null}"), unidadeCombo, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding20);
        unidadeCombo.addActionListener(handler);

        GroupLayout dadosPanelLayout = new javax.swing.GroupLayout(dadosPanel);
        dadosPanel.setLayout(dadosPanelLayout);

        dadosPanelLayout.setHorizontalGroup(
            dadosPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(dadosPanelLayout.createSequentialGroup()
                .addGap(16, 16, 16)
                .addGroup(dadosPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(nomeLabel)
                    .addComponent(codigoLabel)
                    .addComponent(unidadeLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(dadosPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(unidadeCombo, 0, 548, Short.MAX_VALUE)
                    .addComponent(nomeField, GroupLayout.DEFAULT_SIZE, 548, Short.MAX_VALUE)
                    .addComponent(codigoField, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        dadosPanelLayout.setVerticalGroup(
            dadosPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(dadosPanelLayout.createSequentialGroup()
                .addGroup(dadosPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(codigoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(codigoLabel))
                .addGap(10, 10, 10)
                .addGroup(dadosPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(nomeLabel)
                    .addComponent(nomeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(11, 11, 11)
                .addGroup(dadosPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(unidadeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(unidadeLabel))
                .addContainerGap(58, Short.MAX_VALUE))
        );

        messageField.setEditable(false);
        messageField.setForeground(new java.awt.Color(255, 0, 0));

        searchLabel.setText("Buscar:");

        // Index 0 means search by code and index 1 by name; filtrar depends on this order.
        searchTypeCombo.setModel(new DefaultComboBoxModel<>(new String[] { "C\u00f3digo", "Nome" }));
        searchTypeCombo.addActionListener(handler);

        searchField.addActionListener(handler);
        // Each key release runs filtrar, so the table is requeried on every keystroke.
        searchField.addKeyListener(handler);

        GroupLayout layout = new javax.swing.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(dadosPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(novoButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(removerButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(atualizarButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(salvarButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(fecharButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(searchLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(searchTypeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(searchField, GroupLayout.DEFAULT_SIZE, 555, Short.MAX_VALUE))
                    .addComponent(messageField, GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 672, Short.MAX_VALUE))
                .addContainerGap(10, Short.MAX_VALUE))
        );

        // Gives these four buttons the same width; fecharButton is left out.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {atualizarButton, novoButton, removerButton, salvarButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 132, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(messageField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(searchLabel)
                    .addComponent(searchTypeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(11, 11, 11)
                .addComponent(dadosPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(salvarButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(atualizarButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(removerButton, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                    .addComponent(novoButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(fecharButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Binds the auto bindings; the table binding was already bound on its own above.
        bindingGroup.bind();
    }

    /**
     * Routes every listener callback by comparing the event source with the dialog's components;
     * callbacks without a case do nothing.
     */
    private class CadastroEventHandler implements ActionListener, KeyListener, MouseListener {

        CadastroEventHandler() {
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == salvarButton) {
                salvar(evt);
            } else if (evt.getSource() == atualizarButton) {
                refresh(evt);
            } else if (evt.getSource() == novoButton) {
                novoRegistro(evt);
            } else if (evt.getSource() == removerButton) {
                remover(evt);
            } else if (evt.getSource() == fecharButton) {
                fechar(evt);
            } else if (evt.getSource() == codigoField) {
                onCodigoChanged(evt);
            } else if (evt.getSource() == nomeField) {
                onNomeChanged(evt);
            } else if (evt.getSource() == unidadeCombo) {
                onUnidadeChanged(evt);
            } else if (evt.getSource() == searchTypeCombo) {
                onSearchTypeChanged(evt);
            } else if (evt.getSource() == searchField) {
                onSearchFieldChanged(evt);
            }
        }

        @Override
        public void keyPressed(KeyEvent evt) {
        }

        /**
         * Uses keyReleased so that searchField already holds the typed character.
         */
        @Override
        public void keyReleased(KeyEvent evt) {
            if (evt.getSource() == searchField) {
                filtrar(evt);
            }
        }

        @Override
        public void keyTyped(KeyEvent evt) {
        }

        /**
         * Only mouse clicks reach selecionarLinha; selection changes made with the keyboard do not
         * update inserting or selectedCodigo.
         */
        @Override
        public void mouseClicked(MouseEvent evt) {
            if (evt.getSource() == table) {
                selecionarLinha(evt);
            }
        }

        @Override
        public void mouseEntered(MouseEvent evt) {
        }

        @Override
        public void mouseExited(MouseEvent evt) {
        }

        @Override
        public void mousePressed(MouseEvent evt) {
        }

        @Override
        public void mouseReleased(MouseEvent evt) {
        }

    }

    /**
     * Stops when podeProsseguir refuses, reruns the list query through the helper and replaces the
     * list contents in place, discarding unsaved rows from the view and clearing the altered flag.
     */
    private void refresh(ActionEvent evt) {
        if (!super.podeProsseguir()) {
            return;
        }
        java.util.Collection data = persistence.executeQuery(listQuery);
        lotacoes.clear();
        lotacoes.addAll(data);
        super.setAlterado(Boolean.FALSE);
        messageField.setText("Para cadastrar clique em 'Novo', para excluir, selecione o item e clique 'Remover'.");
    }

    /**
     * When the helper holds no current entity, the selected row is set as current so
     * validateRemoval can check it. validateRemoval returns error text or null. On success the
     * selected row is set again, removed through the helper and dropped from the list; the
     * deletion stays pending until Salvar.
     */
    private void remover(ActionEvent evt) {
        if (!super.podeProsseguir()) {
            return;
        }
        if (persistence.getEntity() == null) {
            br.gov.pe.tce.sagres.entity.Lotacao entity = lotacoes.get(table.convertRowIndexToModel(table.getSelectedRow()));
            persistence.setEntity(entity);
        }
        String erros = persistence.validateRemoval();
        if (erros != null) {
            JOptionPane.showMessageDialog(this, erros, "Dados incorretos", JOptionPane.ERROR_MESSAGE);
        } else {
            br.gov.pe.tce.sagres.entity.Lotacao entity = lotacoes.get(table.convertRowIndexToModel(table.getSelectedRow()));
            persistence.setEntity(entity);
            persistence.remove();
            lotacoes.remove(entity);
            super.setAlterado(Boolean.TRUE);
            messageField.setText("Clique em 'Salvar' para efetivar a exclus\u00e3o, ou clique em 'Atualizar' para cancelar.");
        }
    }

    /**
     * Persists an empty Lotacao in the open transaction and appends it to the list. It then
     * selects the new row and scrolls to it so the bound fields edit the new entity.
     */
    private void novoRegistro(java.awt.event.ActionEvent evt) {
        if (!podeProsseguir()) {
            return;
        }
        selectedCodigo = "";
        inserting = true;
        persistence.setEntity(new br.gov.pe.tce.sagres.entity.Lotacao());
        persistence.persist();
        lotacoes.add(persistence.getEntity());
        // The new entity is at the last model index, but the row sorter can place it elsewhere.
        // For example, with 5 rows, model index 5 is converted to whatever view row the sort gives
        // it.
        int row = table.convertRowIndexToView(lotacoes.size() - 1);
        table.setRowSelectionInterval(row, row);
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
        super.setAlterado(true);
        messageField.setText("Preencha os campos e clique em 'Salvar'. Para cancelar, clique em 'Atualizar'.");
    }

    /**
     * Chooses the entity to save, validates it, commits and reloads. The catch order matters:
     * RollbackException is a subclass of PersistenceException, so it must be caught first, and it
     * is reported as a repeated code.
     */
    private void salvar(ActionEvent event) {
        try {
            if (table.getSelectedRow() != -1 && (persistence.getEntity() == null || !inserting)) { // após Remover não há linha selecionada
                br.gov.pe.tce.sagres.entity.Lotacao lotacao = lotacoes.get(table.convertRowIndexToModel(table.getSelectedRow()));
                persistence.setEntity(lotacao);
            }
            // validate returns a message on bad data and null otherwise; on bad data nothing is
            // committed and the transaction stays open.
            String erro = persistence.validate();
            if (erro != null) {
                JOptionPane.showMessageDialog(this, erro, "Dados incorretos", JOptionPane.ERROR_MESSAGE);
                return;
            }
            persistence.commit();
            // The altered flag is cleared before refresh, and refresh first checks podeProsseguir.
            super.setAlterado(Boolean.FALSE);
            refresh(null);
            messageField.setText("Transa\u00e7\u00e3o conclu\u00edda com sucesso.");
        } catch (javax.persistence.RollbackException e) {
            logger.error(getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            errorReporter.registrarErro(getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            // The rollback leaves no active transaction and detaches the loaded entities, so one
            // is begun again and the list is merged before reloading.
            mergeLotacoes();
            super.setAlterado(Boolean.FALSE);
            refresh(null);
			// Writes the remembered code into the field, which is bound to the selected row's
			// code.
			codigoField.setText(selectedCodigo);
            JOptionPane.showMessageDialog(this, "Aten\u00e7\u00e3o! Voc\u00ea n\u00e3o pode repetir o c\u00f3digo da lota\u00e7\u00e3o.",
                "Dados incorretos", JOptionPane.ERROR_MESSAGE);
        } catch (PersistenceException e) {
            e.printStackTrace();
            // Matches the exact Hibernate class only, so subclasses get no dialog; the reset,
            // reload and message below run for every PersistenceException that reaches this block.
            if (e.getCause() != null && e.getCause().getClass().equals(org.hibernate.exception.ConstraintViolationException.class)) {
                JOptionPane.showMessageDialog(this, "Aten\u00e7\u00e3o! Voc\u00ea est\u00e1 duplicando um registro j\u00e1 cadastrado."
                    + "", "Duplica\u00e7\u00e3o n\u00e3o permitida...", JOptionPane.ERROR_MESSAGE);
            }
            super.setAlterado(Boolean.FALSE);
            refresh(null);
            logger.error(getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            errorReporter.registrarErro(getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            messageField.setText("N\u00e3o foi poss\u00edvel efetivar opera\u00e7\u00e3o.");
        } catch (Exception e) {
            e.printStackTrace();
            super.setAlterado(Boolean.FALSE);
            refresh(null);
            logger.error(getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            errorReporter.registrarErro(getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            messageField.setText("N\u00e3o foi poss\u00edvel efetivar opera\u00e7\u00e3o.");
        }
    }

    /**
     * The dialog closes and the static instance is cleared only when podeProsseguir allows.
     */
    private void fechar(ActionEvent evt) {
        if (super.podeProsseguir()) {
            instance = null;
            super.fechar();
        }
    }

    // Recarrega a tabela filtrada pelo início do texto digitado na busca
    private void filtrar(KeyEvent event) {
        String condicao = "";
        String filtro = null;
        // Text that is blank after trimming adds no where clause, so the full list comes back.
        // Otherwise the untrimmed text gets a trailing wildcard: typing 12 with the code search
        // gives filtro "12%", which matches codes that start with 12.
        if (!searchField.getText().trim().equals("")) {
            if (searchTypeCombo.getSelectedIndex() == 0) {
                condicao = "where l.codigo like :filtro ";
                filtro = searchField.getText() + "%";
            } else if (searchTypeCombo.getSelectedIndex() == 1) {
                condicao = "where l.nomeclatura like :filtro ";
                filtro = searchField.getText() + "%";
            }
        }
        // The query is built on each call and run directly on the EntityManager, not through the
        // helper's executeQuery.
        Query query = persistence.getEntityManager().createQuery("SELECT l FROM Lotacao l left join fetch l.unidadeGestoraAdm " + condicao + " order by l"
            + ".nomeclatura");
        if (filtro != null) {
            query.setParameter("filtro", filtro);
        }
        java.util.List resultList = query.getResultList();
        lotacoes.clear();
        lotacoes.addAll(resultList);
    }

    private void onSearchTypeChanged(java.awt.event.ActionEvent evt) {
    }

    private void onSearchFieldChanged(java.awt.event.ActionEvent evt) {
    }

    private void onCodigoChanged(java.awt.event.ActionEvent evt) {
    }

    private void onNomeChanged(java.awt.event.ActionEvent evt) {
    }

    private void onUnidadeChanged(java.awt.event.ActionEvent evt) {
    }

    /**
     * Clicking a row ends insert mode and remembers that row's code for the rollback path in
     * salvar.
     */
    private void selecionarLinha(java.awt.event.MouseEvent evt) {
        inserting = false;
        Lotacao entity = lotacoes.get(table.convertRowIndexToModel(table.getSelectedRow()));
		selectedCodigo = entity.getCodigo();
    }

    /**
     * The widths are preferred starting widths for the code, name and unit columns; the same
     * MergeCellRenderer instance is then set on every model column.
     */
    private void configurarColunas() {
        TableColumnModel tcm = table.getColumnModel();
        tcm.getColumn(0).setPreferredWidth(15);
        tcm.getColumn(1).setPreferredWidth(200);
        tcm.getColumn(2).setPreferredWidth(200);
		
		MergeCellRenderer mesclar = new MergeCellRenderer();
		for (int i = 0; i < table.getModel().getColumnCount(); i++ ){
			table.getColumnModel().getColumn(i).setCellRenderer(mesclar);
		}
    }
    
    /**
     * Keeps the helper's current entity in step with the table. When a different row is selected,
     * the entity is dropped so that remover and salvar take the selected row instead.
     */
    public void addSelectionListener(){
        ListSelectionModel rowSM = table.getSelectionModel();
rowSM.addListSelectionListener(new ListSelectionListener() {
                             public void valueChanged(ListSelectionEvent e) {
                                 //Ignore extra messages.
                                 if (e.getValueIsAdjusting()) return;
    
                                 ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                                 if (!lsm.isSelectionEmpty()) {                                 
                                     // Reads view column 0, the code, of the selected view row.
                                     String codigo = (String)LotacaoCadastroDialog.this.table.getValueAt(LotacaoCadastroDialog.this.table.getSelectedRow(), 0);
                                     // Descarta a lotação corrente se outra linha foi selecionada
                                     if(persistence.getEntity() != null){
                                        // An entity with a null code, such as one just created by
                                        // Novo, is always dropped. An entity whose code is "A" is
                                        // kept when a row with code "A" is selected and dropped
                                        // when a row with code "B" is selected.
                                        if(persistence.getEntity().getCodigo() == null || (persistence.getEntity().getCodigo() != null && !persistence.getEntity().getCodigo().equals(codigo))) {                                            
                                            persistence.setEntity(null);
                                        }
                                    }
                                 }
                             }
                         });    
    }
	
	// Reabre a transação após o rollback e reanexa as lotações da lista
	private void mergeLotacoes() {
		// Starts the transaction that the rollback ended; it must be active for later persist,
		// remove and commit calls.
		persistence.getEntityManager().getTransaction().begin();
		List<Lotacao> merged = new ArrayList<>(lotacoes.size());
		for (Lotacao lotacao : lotacoes) {
			// merge returns managed instances that can differ from the detached ones passed in, so
			// the list is refilled with the returned objects in the same order and the bindings
			// point at managed entities.
			merged.add(persistence.getEntityManager().merge(lotacao));
		}
		lotacoes.clear();
		lotacoes.addAll(merged);
	}
}
