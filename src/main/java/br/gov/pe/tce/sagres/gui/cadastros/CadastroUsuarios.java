/*
 * A Swing dialog lists the Usuario records of one management unit and lets the operator create,
 * edit and remove them inside one JPA transaction that stays open while the dialog is open. The
 * constructor begins that transaction and loads the users into an observable list. Beans Binding
 * ties that list to the table and the detail fields, so typing writes straight into the selected
 * entity. BotoesListener sends each button to a handler: new and remove only change the list and
 * the UsuarioManager until salvarUsuario validates and calls controller.salvar. Closing the window
 * rolls back whatever the transaction still holds.
 */
package br.gov.pe.tce.sagres.gui.cadastros;

import br.gov.pe.tce.sagres.entity.CodigoUGestora;
import br.gov.pe.tce.sagres.entity.Usuario;
import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pi.tce.sagres.utils.AuditLog;
import br.gov.pi.tce.sagres.utils.BaseDialog;
import br.gov.pi.tce.sagres.utils.MergeCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.RollbackException;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.hibernate.exception.ConstraintViolationException;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

import br.gov.pe.tce.sagres.manager.UsuarioManager;

/**
 * Keeps the table, the detail fields, the UsuarioManager's current user and senhaAtual in step
 * through bindings and a selection listener.
 */
public class CadastroUsuarios extends BaseDialog {

	/**
	 * Holds the EntityManager, the unit and the current Usuario. The selection listener,
	 * novoUsuario, removerUsuario and salvarUsuario all change which user is current.
	 */
	private UsuarioManager controller;
	private Logger logger = Logger.getLogger(CadastroUsuarios.class);
	/**
	 * Receives every error caught in salvarUsuario, alongside logger.
	 */
	private AuditLog errorNotifier = new AuditLog("Cadastro de Usuários");
	
	/**
	 * Set to this at the end of the constructor and reset to null when the dialog is closed,
	 * either through sairButton or through the window's close control.
	 */
	public static CadastroUsuarios instance = null;
	/**
	 * The stored password of the user last selected, captured before any edit. salvarUsuario
	 * compares senhaAtualField against it.
	 */
	private String senhaAtual = "";
	private JLabel nomeLabel;
	private JButton atualizarButton;
	private JButton sairButton;
	private JButton novoButton;
	private JButton removerButton;
	private JButton salvarButton;
	private JComboBox nivelComboBox;
	private JLabel senhaObrigatoriaLabel;
	private JLabel senhaAtualLabel;
	private JLabel confirmacaoSenhaLabel;
	private JLabel emailLabel;
	private JPasswordField confirmacaoSenhaField;
	private JPasswordField senhaField;
	private JPasswordField senhaAtualField;
	private JPanel dadosPanel;
	private JTextField emailField;
	private JTextField mensagemField;
	private JTextField nomeField;
	/**
	 * Observable list backing the table. A list index is a model row index; view rows may differ
	 * because the table sorts.
	 */
	private List<Usuario> usuarios;
	private JScrollPane tableScrollPane;
	private JTable usuariosTable;
	private JLabel senhaLabel;
	private JLabel nivelLabel;
	/**
	 * Reused by atualizarLista to reload the same unit's users.
	 */
	private Query usuariosQuery;
	private BindingGroup bindingGroup;

	/**
	 * The month and year passed to super fall back to 0 when MainFrame.unidadeGestora is null. A
	 * null manager or gestora is rejected before any transaction or component exists.
	 */
	public CadastroUsuarios(JFrame frame, EntityManager manager, CodigoUGestora gestora) {
		super(MainFrame.unidadeGestora == null ? 0 : MainFrame.unidadeGestora.getMesReferencia(), MainFrame.unidadeGestora == null ? 0 : MainFrame.unidadeGestora.getAnoReferencia());
		if (manager == null || gestora == null)
			throw new IllegalArgumentException("Os parametros entityManager e codigoUGestora não devem ser nulas.");
		
		controller = new UsuarioManager(manager, gestora);

		// The transaction stays open for the dialog's life. Binding edits, inclusions and removals
		// accumulate in it until salvar, and windowClosed rolls it back. It is skipped in a GUI
		// builder.
		if(!Beans.isDesignTime())
			controller.getEntityManager().getTransaction().begin();

		// initComponents must run first: ajustarColunas and configurarSelecao use the table and
		// the four columns its binding creates.
		initComponents();

		instance = this;
		configurar(frame);
		ajustarColunas();
		configurarSelecao();
		adicionarListenerJanela();

	}
	
	private void initComponents() {
		bindingGroup = new BindingGroup();
		// Filters users by the unit's id, appended to the JPQL text. It is null at design time.
		usuariosQuery = Beans.isDesignTime()? null : controller.getEntityManager().createQuery("SELECT g FROM Usuario g where unidadeGestora.idCodUGestora = " + controller.getCodigoUGestora().getIdCodUGestora());
		// Wrapped as observable so add, remove and clear on usuarios refresh the bound table
		// without rebinding.
		usuarios = Beans.isDesignTime()? Collections.emptyList() : ObservableCollections.observableList(usuariosQuery.getResultList());
        
		tableScrollPane = new JScrollPane();
        usuariosTable = new JTable();
        salvarButton = new JButton();
        atualizarButton = new JButton();
        novoButton = new JButton();
        removerButton = new JButton();
        sairButton = new JButton();
        dadosPanel = new JPanel();
        nomeLabel = new JLabel();
        nomeField = new JTextField();
        emailLabel = new JLabel();
        emailField = new JTextField();
        nivelLabel = new JLabel();
        nivelComboBox = new JComboBox<>();
        senhaAtualField = new JPasswordField();
        senhaAtualLabel = new JLabel();
        senhaObrigatoriaLabel = new JLabel();
        senhaLabel = new JLabel();
        senhaField = new JPasswordField();
        confirmacaoSenhaLabel = new JLabel();
        confirmacaoSenhaField = new JPasswordField();
        mensagemField = new JTextField();
        
        BotoesListener botoesListener = new BotoesListener();

        // With sorting on, view rows and model rows diverge, so every handler converts the
        // selected row before indexing usuarios.
        usuariosTable.setAutoCreateRowSorter(true);
        usuariosTable.getTableHeader().setReorderingAllowed(false);

        // READ_WRITE, so edits in table cells are written back to the Usuario properties.
        JTableBinding binding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, usuarios, usuariosTable);
        
        // Column 0 holds idUsuarios. The selection listener reads it to tell a stored user
        // (non-null id) from one just created.
        JTableBinding.ColumnBinding binding1 = binding.addColumnBinding(ELProperty.create("${idUsuarios}"));
        binding1.setColumnName("Id Usuarios");
        binding1.setColumnClass(Integer.class);
        
        JTableBinding.ColumnBinding binding4 = binding.addColumnBinding(ELProperty.create("${nome}"));
        binding4.setColumnName("Nome");
        binding4.setColumnClass(String.class);
        
        JTableBinding.ColumnBinding binding7 = binding.addColumnBinding(ELProperty.create("${nivel}"));
        binding7.setColumnName("Nivel");
        binding7.setColumnClass(String.class);
        
        JTableBinding.ColumnBinding binding10 = binding.addColumnBinding(ELProperty.create("${email}"));
        binding10.setColumnName("Email");
        binding10.setColumnClass(String.class);
        
        bindingGroup.addBinding(binding);
        binding.bind();

        usuariosTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableScrollPane.setViewportView(usuariosTable);

        salvarButton.setIcon(new ImageIcon(getClass().getResource("/img/salvar.png"))); // NOI18N
        salvarButton.setMnemonic(KeyEvent.VK_F12);
        salvarButton.setText("<html>Salvar- <u>F12</u></html>");
        salvarButton.addActionListener(botoesListener);

        atualizarButton.setIcon(new ImageIcon(getClass().getResource("/img/atualizar.png"))); // NOI18N
        atualizarButton.setMnemonic(KeyEvent.VK_F5);
        atualizarButton.setText("<html>Atualizar - <u>F5</u></html>");
        atualizarButton.addActionListener(botoesListener);

        novoButton.setIcon(new ImageIcon(getClass().getResource("/img/novo.png"))); // NOI18N
        novoButton.setMnemonic(KeyEvent.VK_F7);
        novoButton.setText("<html>Novo - <u>F7</u></html>");
        novoButton.addActionListener(botoesListener);

        removerButton.setIcon(new ImageIcon(getClass().getResource("/img/remover.png"))); // NOI18N
        removerButton.setText("Remover");
        
        // Remover is enabled only while a row is selected, so removerUsuario runs with a valid
        // selected row.
        AutoBinding binding13 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, usuariosTable, ELProperty.create("${selectedElement != null}"), removerButton, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding13);
        
        removerButton.addActionListener(botoesListener);

        sairButton.setIcon(new ImageIcon(getClass().getResource("/img/sair.png"))); // NOI18N
        sairButton.setMnemonic(KeyEvent.VK_F4);
        sairButton.setText("<html>Fechar - <u>F4</u></html>");
        sairButton.addActionListener(botoesListener);

        dadosPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), "Dados do Usuário"));

        nomeLabel.setText("Nome de Usuário:");

        // Typing a name writes it directly into the selected entity. The change is held only in
        // the open transaction until Salvar.
        AutoBinding binding14 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, usuariosTable, ELProperty.create("${selectedElement.nome}"), nomeField, BeanProperty.create("text"));
        bindingGroup.addBinding(binding14);
        
        // Each detail field is disabled while nothing is selected, so there is no entity to write
        // into.
        AutoBinding binding15 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, usuariosTable, ELProperty.create("${selectedElement != null}"), nomeField, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding15);
        
        emailLabel.setText("Email:");

        AutoBinding binding16 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, usuariosTable, ELProperty.create("${selectedElement.email}"), emailField, BeanProperty.create("text"));
        bindingGroup.addBinding(binding16);

        AutoBinding binding17 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, usuariosTable, ELProperty.create("${selectedElement != null}"), emailField, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding17);
        
        nivelLabel.setText("Nível:");

        // Choosing an entry writes that exact string to nivel. salvarUsuario compares against the
        // literal "Administrador", so renaming it changes the first-user rule.
        nivelComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Administrador",
                "Nível 1", "Nível 2", "Nível 3" }));
        
        AutoBinding binding18 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, usuariosTable, ELProperty.create("${selectedElement.nivel}"), nivelComboBox, BeanProperty.create("selectedItem"));
        bindingGroup.addBinding(binding18);
        
        AutoBinding binding19 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, usuariosTable, ELProperty.create("${selectedElement != null}"), nivelComboBox, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding19);
        
        senhaAtualLabel.setText("Senha Atual:");
        senhaObrigatoriaLabel.setText("*Apenas para Alteração");
        senhaLabel.setText("Senha:");

        // Typing a new password here writes it onto the entity's senha. senhaAtual keeps the value
        // from before the edit.
        AutoBinding binding20 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, usuariosTable, ELProperty.create("${selectedElement.senha}"), senhaField, BeanProperty.create("text"));
        bindingGroup.addBinding(binding20);
        
        AutoBinding binding21 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, usuariosTable, ELProperty.create("${selectedElement != null}"), senhaField, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding21);

        confirmacaoSenhaLabel.setText("Confirmação da Senha:");

        // The confirmation field is bound only for enabled, not to the entity. Its text comes from
        // the selection listener and goes to validar.
        AutoBinding binding22 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, usuariosTable, ELProperty.create("${selectedElement != null}"), confirmacaoSenhaField, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding22);

        GroupLayout dadosPanelLayout = new GroupLayout(dadosPanel);
        dadosPanel.setLayout(dadosPanelLayout);

        dadosPanelLayout.setHorizontalGroup(
        	dadosPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        	.addGroup(dadosPanelLayout.createSequentialGroup()
        		.addContainerGap()
        		.addGroup(dadosPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
        			.addComponent(nomeLabel)
        			.addComponent(emailLabel)
        			.addComponent(senhaLabel))
        		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        		.addGroup(dadosPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        			.addGroup(dadosPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
        				.addComponent(emailField, GroupLayout.Alignment.TRAILING)
        				.addComponent(nomeField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 154, Short.MAX_VALUE))
        		.addComponent(senhaField, GroupLayout.DEFAULT_SIZE, 154, Short.MAX_VALUE))
        	.addGap(163, 163, 163)
        	.addGroup(dadosPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
        		.addComponent(senhaAtualLabel)
        		.addComponent(nivelLabel)
        		.addComponent(confirmacaoSenhaLabel))
        	.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        	.addGroup(dadosPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        		.addComponent(nivelComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        		.addGroup(dadosPanelLayout.createSequentialGroup()
        			.addGroup(dadosPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
        				.addComponent(senhaAtualField, GroupLayout.Alignment.LEADING)
        				.addComponent(confirmacaoSenhaField, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE))
        			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        			.addComponent(senhaObrigatoriaLabel)))
        	.addContainerGap(32, Short.MAX_VALUE))
        );     
        dadosPanelLayout.setVerticalGroup(
        	dadosPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        	.addGroup(dadosPanelLayout.createSequentialGroup()
        		.addContainerGap()
        		.addGroup(dadosPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        			.addGroup(dadosPanelLayout.createSequentialGroup()
        				.addGroup(dadosPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        					.addComponent(nomeLabel)
        					.addComponent(nomeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        				.addGroup(dadosPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        					.addComponent(emailField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        					.addComponent(emailLabel)))
        			.addGroup(dadosPanelLayout.createSequentialGroup()
        				.addGroup(dadosPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        					.addComponent(nivelLabel)
        					.addComponent(nivelComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        				.addGroup(dadosPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        					.addComponent(senhaAtualField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        				.addComponent(senhaAtualLabel)
        				.addComponent(senhaObrigatoriaLabel))))
        	.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 8, Short.MAX_VALUE)
        	.addGroup(dadosPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        		.addComponent(confirmacaoSenhaLabel)
        		.addComponent(confirmacaoSenhaField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        		.addGroup(dadosPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
        			.addComponent(senhaField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        			.addComponent(senhaLabel)))
        	.addContainerGap())
        );

        // Read-only red status line; each handler writes its next-step hint here.
        mensagemField.setEditable(false);
        mensagemField.setForeground(new Color(255, 0, 0));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);

        layout.setHorizontalGroup(
        	layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        	.addGroup(layout.createSequentialGroup()
        		.addContainerGap()
        		.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        			.addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE)
        			.addComponent(mensagemField, GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE)
        			.addGroup(layout.createSequentialGroup()
        				.addComponent(novoButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        				.addComponent(removerButton)
        				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        				.addComponent(atualizarButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        				.addComponent(salvarButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        				.addGap(18, 18, 18)
        				.addComponent(sairButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        			.addComponent(dadosPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        		.addContainerGap())
        );      
        // Gives the four action buttons one width; sairButton keeps its own.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {atualizarButton, novoButton, removerButton, salvarButton});        
        layout.setVerticalGroup(
        	layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        	.addGroup(layout.createSequentialGroup()
        		.addContainerGap()
        		.addComponent(tableScrollPane, GroupLayout.PREFERRED_SIZE, 144, GroupLayout.PREFERRED_SIZE)
        		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        		.addComponent(mensagemField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        		.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
        		.addComponent(dadosPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        		.addGap(13, 13, 13)
        		.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        	.addComponent(salvarButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        	.addComponent(atualizarButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        	.addComponent(removerButton)
        	.addComponent(novoButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        	.addComponent(sairButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        		.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Activates every AutoBinding added to the group above, including the enabled and detail
        // bindings.
        bindingGroup.bind();

	}

	/**
	 * One instance serves all five buttons and picks the handler by comparing the event source's
	 * identity; any other source is ignored.
	 */
	private class BotoesListener implements ActionListener{

		@Override
		public void actionPerformed(ActionEvent evt) {
			
			if (evt.getSource() == salvarButton) 
				salvarUsuario(evt);
			else if (evt.getSource() == atualizarButton)
				atualizarLista(evt);
			else if (evt.getSource() == novoButton)
				novoUsuario(evt);				
			else if (evt.getSource() == removerButton)
				removerUsuario(evt);
			else if (evt.getSource() == sairButton) 
				fecharJanela(evt);
			
		}
		
	}
	
	/**
	 * Returns without doing anything when BaseDialog's podeProsseguir refuses. The list is cleared
	 * and refilled in place, not replaced, because the table binding observes this exact list
	 * object. salvarUsuario calls it with a null event, which is never read here.
	 */
	private void atualizarLista(ActionEvent evt) {
		if (!super.podeProsseguir()) {
			return;
		}
		Collection data = controller.consultar(usuariosQuery);
		usuarios.clear();
		usuarios.addAll(data);
		super.setAlterado(Boolean.FALSE);
		mensagemField.setText("Preencha os campos e clique em 'Salvar'.");
	}

	/**
	 * Converts the selected view row to a model index: sorted by Nome, view row 0 may be model row
	 * 3. It marks the user for removal through the controller and drops it from the list. Per the
	 * status text, deletion waits for Salvar and Atualizar cancels it.
	 */
	private void removerUsuario(ActionEvent evt) {

		if (!super.podeProsseguir())
			return;

		Usuario entity = usuarios.get(usuariosTable
				.convertRowIndexToModel(usuariosTable.getSelectedRow()));

		controller.setUsuario(entity);
		controller.remover();
		usuarios.remove(entity);
		
		super.setAlterado(Boolean.TRUE);
		mensagemField.setText("Clique em 'Salvar' para efetivar a exclusão, ou clique em 'Atualizar' para cancelar.");
	}

	/**
	 * The new user is appended, so it sits at model index size()-1. That index is converted to a
	 * view row because the sorter may place it elsewhere. Selecting it fires the selection
	 * listener; with a null id, the controller keeps it as the current user. The current-password
	 * fields are hidden since a new user has none.
	 */
	private void novoUsuario(ActionEvent evt) {
		if(!podeProsseguir()) return;
		
		controller.setUsuario(new Usuario());		
		controller.incluir();
		setCamposSenhaVisiveis(false);
		usuarios.add(controller.getUsuario());
		int row = usuariosTable.convertRowIndexToView(usuarios.size() - 1);
		usuariosTable.setRowSelectionInterval(row, row);
		usuariosTable.scrollRectToVisible(usuariosTable.getCellRect(row, 0, true));
		super.setAlterado(Boolean.TRUE);
		mensagemField.setText("Preencha os campos e clique em 'Salvar'. Para cancelar, clique em 'Atualizar'.");
	}

	/**
	 * Runs four checks in order, each showing a dialog and returning early: the current password
	 * for stored users, controller.validar, the first-user-is-administrator rule, then the empty
	 * e-mail prompt. Only after all pass does it call salvar, clear the changed flag and reload.
	 */
	private void salvarUsuario(ActionEvent event) {
		try {
			
			// The controller's user is null when a stored user was selected, because the listener
			// clears it. The user is then taken from the selected row. With no row selected, this
			// lookup throws and lands in the generic catch.
			if ( controller.getUsuario() == null) {
				Usuario usuario = usuarios.get(usuariosTable
						.convertRowIndexToModel(usuariosTable.getSelectedRow()));
				controller.setUsuario(usuario);
			}
		
			// Usuário já cadastrado: exige a senha atual para alterar
			if ( controller.getUsuario().getIdUsuarios() != null
					&& ! String.valueOf(senhaAtualField.getPassword()).equals(senhaAtual)) {
				// New users (null id) skip the check. For stored users, the typed value must equal
				// senhaAtual, the password captured at selection, not the possibly edited senha.
				JOptionPane
						.showMessageDialog(
								this,
								"A senha digitada não confere com a senha atual deste usuário.",
								"Alteração não permitida...",
								JOptionPane.ERROR_MESSAGE);
				return;
			}

			// validar returns null when the data is accepted, otherwise the message to show. The
			// confirmation text is passed in because it is not bound to the entity.
			String erro = controller.validar(String.valueOf(confirmacaoSenhaField
					.getPassword()));
			
			if(erro != null){
				JOptionPane.showMessageDialog(this, erro, "Dados incorretos",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			// A size of 1 with a null id means the only user is the one being created. For
			// example, in an empty unit a first user set to "Nível 1" is rejected.
			if (usuarios.size() == 1
					&&  controller.getUsuario().getIdUsuarios() == null
					&& !nivelComboBox.getSelectedItem()
							.equals("Administrador")) {
				JOptionPane.showMessageDialog(this,
						"O primeiro usuário deve ser o administrador.",
						"Dados incorretos", JOptionPane.ERROR_MESSAGE);
				return;
			}

			if (emailField.getText().equals("")) {
				String[] options = { "Sim", "Não" };
				// The dialog has no parent component, so it is not centred over this dialog.
				int resp = JOptionPane
						.showOptionDialog(
								null,
								"Você não cadastrou um e-mail válido para este usuário!!\nEm caso de perda da senha de acesso o sistema Sagres-Desktop enviará um e-mail contendo os seus dados para este e-mail.\n\nDeseja cancelar a operação e informar um e-mail para o usuário?",
								"Atenção!!!", JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE, null, options,
								"Sim");
				// Index 0 is "Sim": cancel and focus the e-mail field. "Não" (1) or closing the
				// prompt (-1) continues the save with an empty e-mail.
				if (resp == 0) {
					emailField.requestFocus();
					return;
				}

			}
			
			controller.salvar();
			// The flag is cleared before atualizarLista so the reload is not treated as discarding
			// unsaved changes.
			super.setAlterado(Boolean.FALSE);
			atualizarLista(null);
			mensagemField.setText("Transação concluída com sucesso.");

		} catch (RollbackException e) {
			logger.error(getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
			errorNotifier.registrarErro(getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
			mesclarUsuarios();
			super.setAlterado(Boolean.FALSE);
			atualizarLista(null);
			mensagemField.setText("Não foi possível efetivar operação.");
		} catch (PersistenceException e) {
			// Uses an exact class comparison on the direct cause. Only a Hibernate
			// ConstraintViolationException sitting right there shows the duplicate message; any
			// other cause just gets the status-line text.
			if (e.getCause() != null && e.getCause().getClass()
					.equals(ConstraintViolationException.class))
				JOptionPane
						.showMessageDialog(
								this,
								"Atenção! Você está duplicando um registro já cadastrado.",
								"Duplicação não permitida...",
								JOptionPane.ERROR_MESSAGE);
			
			super.setAlterado(Boolean.FALSE);
			atualizarLista(null);
			logger.error(getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
			errorNotifier.registrarErro(getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
			mensagemField.setText("Não foi possível efetivar operação.");
		} catch (Exception e) {
			// Catches everything else, including an out-of-range selection lookup. The changed
			// flag is reset and the list reloaded as in the other branches.
			super.setAlterado(Boolean.FALSE);
			atualizarLista(null);
			logger.error(getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
			errorNotifier.registrarErro(getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
			mensagemField.setText("Não foi possível efetivar operação.");
			
		}

	}

	/**
	 * instance is cleared only when podeProsseguir allows closing; otherwise the dialog stays open
	 * and registered.
	 */
	private void fecharJanela(ActionEvent evt) {		
		if (super.podeProsseguir()) {
			instance = null;
			super.fechar();
		}
	}

	/**
	 * Widths follow the binding's column order: id 40, nome 180, nivel 160, email 160. One
	 * MergeCellRenderer instance is shared by all four columns.
	 */
	private void ajustarColunas() {
		
		usuariosTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		usuariosTable.getColumnModel().getColumn(1).setPreferredWidth(180);
		usuariosTable.getColumnModel().getColumn(2).setPreferredWidth(160);
		usuariosTable.getColumnModel().getColumn(3).setPreferredWidth(160);
		
		MergeCellRenderer mesclar = new MergeCellRenderer();
		for (int i = 0; i < usuariosTable.getModel().getColumnCount(); i++) {
			usuariosTable.getColumnModel().getColumn(i).setCellRenderer(mesclar);
		}
	}
	
	public void configurarSelecao(){
		
		ListSelectionModel rowSM = usuariosTable.getSelectionModel();
	    rowSM.addListSelectionListener(new ListSelectionListener() {
	        public void valueChanged(ListSelectionEvent e) {
	            // Skips intermediate events so the controller and senhaAtual update once per final
	            // selection.
	            if (e.getValueIsAdjusting()) 
	            	return;
	            
	            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
	            if (!lsm.isSelectionEmpty()) {
	            	
	                // Sets the current user first so the stored password can be read, even for a
	                // user the next lines clear again.
	                controller.setUsuario(usuarios.get(usuariosTable.convertRowIndexToModel(usuariosTable.getSelectedRow() )));
					
					// Prefilled with the stored senha, matching what senhaField shows through its
					// binding, so the confirmation equals the password unless the operator retypes
					// one of them.
					confirmacaoSenhaField.setText(controller.getUsuario().getSenha());
					senhaAtual = controller.getUsuario().getSenha();

					// Usuário já persistido: mostra os campos de senha atual
					Integer id = (Integer) usuariosTable.getValueAt(usuariosTable.getSelectedRow(), 0);
					// For stored users the controller's user is reset, and salvarUsuario resolves
					// it again from the selection. The password fields hidden by novoUsuario are
					// shown again here, and only here.
					if(id != null){
						controller.setUsuario(null);
						setCamposSenhaVisiveis(true);
					}
	            }
	        }
	    });
	}
    /**
     * Covers closing through the window's close control, which bypasses fecharJanela and its
     * podeProsseguir check.
     */
    @Override
	public void adicionarListenerJanela() {
		super.getFrame().addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				instance = null;
			}
		});
	}
	
	public JFrame getFrame() {
		return super.getFrame();
	}
	
	/**
	 * super.configurar runs first so getFrame returns the frame the rollback listener must attach
	 * to.
	 */
	@Override
	protected void configurar(final JFrame frame) {
		super.configurar(frame);
		
		desfazerTransacaoAoFechar();
	}

	/**
	 * On windowClosed, rollback discards every change not yet saved in the dialog's transaction.
	 * Exceptions are swallowed, for example when no transaction is active.
	 */
	private void desfazerTransacaoAoFechar() {
		getFrame().addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent evt) {			
				try {
					controller.getEntityManager().getTransaction().rollback();
				} catch (RollbackException r) {
				} catch (Exception e) {
				}
			}
		});
	}
	
	// Reabre a transação e reanexa os usuários ao EntityManager após o rollback
	private void mesclarUsuarios(){
		// Only called after a RollbackException, when the previous transaction has ended, so begin
		// does not meet an active one.
		controller.getEntityManager().getTransaction().begin();
		// merge returns managed copies. The list is refilled with them in the same order, so the
		// table keeps its rows but now shows managed entities.
		List<Usuario> merged = new ArrayList<Usuario>(usuarios.size());
		for(Usuario usuario: usuarios)
			merged.add(controller.getEntityManager().merge(usuario));
		
		usuarios.clear();
		usuarios.addAll(merged);
	}
	
	/**
	 * Toggles the current-password label, its note and its field together. They are shown for
	 * stored users and hidden for new ones.
	 */
	private void setCamposSenhaVisiveis(Boolean value){
		senhaAtualLabel.setVisible(value);
		senhaObrigatoriaLabel.setVisible(value);
		senhaAtualField.setVisible(value);
	}

}
