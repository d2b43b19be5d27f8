/*
 * Shows a Swing dialog for listing, searching, creating, removing and editing Cargo entities, all
 * held in one JPA persistence context owned by the controller. The constructor opens a
 * transaction, builds the components and their Beans Binding links, sizes the table columns and
 * installs a selection listener. Typing in the detail fields writes straight into the selected
 * entity in the shared cargos list. New and Remove change that list and mark the dialog as
 * altered; Save validates, commits through the controller and then calls refresh, which closes the
 * dialog and asks parentForm to open the cargo screen again. The controller's current entity is
 * shared state: the selection listener, remove and save all read or replace it.
 */
package br.gov.pe.tce.sagres.gui.cadastros;

import br.gov.pe.tce.sagres.controller.CargoController;
import br.gov.pe.tce.sagres.entity.Cargo;
import br.gov.pe.tce.sagres.entity.TipoEscolaridade;
import br.gov.pe.tce.sagres.entity.TipoVinculo;
import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pi.tce.sagres.utils.ActionState;
import br.gov.pi.tce.sagres.utils.AuditLog;
import br.gov.pi.tce.sagres.utils.BaseDialog;
import br.gov.pi.tce.sagres.utils.MergeCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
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
import javax.persistence.RollbackException;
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
import javax.swing.LayoutStyle.ComponentPlacement;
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
import org.jdesktop.swingbinding.JComboBoxBinding;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * Dialog whose table and edit fields are bound to the Cargo entities of one open transaction, so
 * nothing reaches the database until save commits.
 */
public class CargoCadastro extends BaseDialog {

	/**
	 * Owns the EntityManager used by every query here, by the transaction begun in the constructor
	 * and by mergeCargos, and holds the "current entity" that remove and save act on.
	 */
	private CargoController controller = new CargoController();
	private Logger logger = Logger.getLogger(CargoCadastro.class);
	/**
	 * Built with the managing unit's description, or with null when MainFrame.unidadeGestora is
	 * not set.
	 */
	private AuditLog errorReporter = new AuditLog(MainFrame.unidadeGestora == null ? null
			: MainFrame.unidadeGestora.getDescricao());
	/**
	 * Points at the most recently constructed dialog; only close resets it to null, while refresh
	 * closes the dialog without clearing it.
	 */
	public static CargoCadastro instance = null;

	private ActionState actionState = new ActionState();
	/**
	 * Code of the row last clicked, or "" after newCargo; save writes it back into codeField after
	 * a RollbackException.
	 */
	public String originalNumero;
	/**
	 * True after newCargo and false after a row click; save keeps the controller's entity while
	 * this is true instead of taking the selected row.
	 */
	public boolean editing = false;
	/**
	 * Null by default and dereferenced by refresh, which save also calls, so whoever creates the
	 * dialog must set it before those actions run.
	 */
	public MainFrame parentForm = null;

	private JButton refreshButton;
	private JButton closeButton;
	private JButton newButton;
	private JButton removeButton;
	private JButton saveButton;
	private JComboBox searchFieldCombo;
	private JComboBox schoolingCombo;
	private JComboBox bondTypeCombo;
	private JLabel searchLabel;
	private JPanel dataPanel;
	private JTextField searchField;
	private JTextField workloadField;
	private JTextField codeField;
	private JTextField messageField;
	private JTextField descriptionField;
	private JTextField baseSalaryField;
	/**
	 * Observable list backing the table; search, new, remove and merge change it in place so the
	 * table binding sees every change.
	 */
	private List<Cargo> cargos;
	private List<TipoEscolaridade> schoolingTypes;
	private List<TipoVinculo> bondTypes;
	private JScrollPane tableScrollPane;
	private JTable cargoTable;
	private JLabel workloadLabel;
	private JLabel codeLabel;
	private JLabel schoolingLabel;
	private JLabel descriptionLabel;
	private JLabel bondTypeLabel;
	private JLabel baseSalaryLabel;
	/**
	 * Query that loads all cargos ordered by name; it is null at design time.
	 */
	private Query cargosQuery;
	private Query schoolingQuery;
	private Query bondTypeQuery;
	/**
	 * Holds every binding so that they are all bound together at the end of initComponents.
	 */
	private BindingGroup bindingGroup;

	/**
	 * Creates new form CargoCadastro
	 */
	public CargoCadastro(JDialog dialog) {
		// Passes the managing unit's reference month and year to BaseDialog, or 0 for both when no
		// unit is selected.
		super(MainFrame.unidadeGestora == null ? 0
				: MainFrame.unidadeGestora.getMesReferencia().shortValue(),
				MainFrame.unidadeGestora == null ? 0 : MainFrame.unidadeGestora
						.getAnoReferencia().shortValue());

		// The transaction stays open for the dialog's whole life; every edit made through the
		// bindings waits in it until save commits.
		if (!Beans.isDesignTime()) {
			controller.getEntityManager().getTransaction().begin();
		}

		// Order matters: configureColumns needs the four table columns that initComponents
		// creates, and instance is published only once the components exist.
		initComponents();
		instance = this;
		super.configurar(dialog, this.controller);
		configureColumns(); // Redimensiona as colunas da tabela
		addSelectionListener();
		finalizarInicializacao();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */

	private void initComponents() {
		bindingGroup = new BindingGroup();

		// At design time no EntityManager is touched and empty lists are used, so a GUI builder
		// can show the form without a database.
		cargosQuery = Beans.isDesignTime() ? null : controller.getEntityManager()
				.createQuery("SELECT c FROM Cargo c order by c.nome");
		// Wrapping the result in an observable list lets the JTableBinding and the combo bindings
		// react to add, remove and clear.
		cargos = Beans.isDesignTime() ? Collections.emptyList()
				: ObservableCollections.observableList(cargosQuery
						.getResultList());
		// Bond types are ordered by numero and feed bondTypeCombo.
		bondTypeQuery = Beans.isDesignTime() ? null : controller.getEntityManager()
				.createQuery("Select tv from TipoVinculo tv order by numero");
		bondTypes = Beans.isDesignTime() ? Collections.emptyList()
				: ObservableCollections.observableList(bondTypeQuery
						.getResultList());

		// Schooling types are ordered by numero and feed schoolingCombo.
		schoolingQuery = Beans.isDesignTime() ? null : controller.getEntityManager()
				.createQuery("Select te from TipoEscolaridade te order by numero");
		schoolingTypes = Beans.isDesignTime() ? Collections.emptyList()
				: ObservableCollections.observableList(schoolingQuery
						.getResultList());

		tableScrollPane = new JScrollPane();
		cargoTable = new JTable();
		saveButton = new JButton();
		refreshButton = new JButton();
		newButton = new JButton();
		removeButton = new JButton();
		closeButton = new JButton();
		dataPanel = new JPanel();
		codeLabel = new JLabel();
		descriptionLabel = new JLabel();
		codeField = new JTextField();
		descriptionField = new JTextField();
		bondTypeLabel = new JLabel();
		schoolingLabel = new JLabel();
		bondTypeCombo = new JComboBox<>();
		schoolingCombo = new JComboBox<>();
		workloadLabel = new JLabel();
		baseSalaryLabel = new JLabel();
		baseSalaryField = new JTextField();
		workloadField = new JTextField();
		messageField = new JTextField();
		searchLabel = new JLabel();
		searchFieldCombo = new JComboBox<>();
		searchField = new JTextField();

		CargoEventHandler eventHandler = new CargoEventHandler();

		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		cargoTable.setAutoCreateRowSorter(true);
		cargoTable.getTableHeader().setReorderingAllowed(false);

		// The binding is READ_WRITE, but each column is made non-editable, so changes come only
		// from the detail fields below the table.
		JTableBinding jTableBinding = SwingBindings.createJTableBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, cargos, cargoTable);
		org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding
				.addColumnBinding(ELProperty.create("${numero}"));
		columnBinding.setColumnName("Código");
		columnBinding.setColumnClass(String.class);
		columnBinding.setEditable(false);
		columnBinding = jTableBinding.addColumnBinding(ELProperty
				.create("${nome}"));
		columnBinding.setColumnName("Nome");
		columnBinding.setColumnClass(String.class);
		columnBinding.setEditable(false);
		columnBinding = jTableBinding.addColumnBinding(ELProperty
				.create("${tipoVinculo}"));
		columnBinding.setColumnName("Tipo");
		columnBinding.setColumnClass(TipoVinculo.class);
		columnBinding.setEditable(false);
		// Column 3 shows the already formatted base salary string rather than the numeric value.
		columnBinding = jTableBinding.addColumnBinding(ELProperty
				.create("${vencimentoBaseFormatado}"));
		columnBinding.setColumnName("Vencimento Básico");
		columnBinding.setColumnClass(String.class);
		columnBinding.setEditable(false);
		bindingGroup.addBinding(jTableBinding);

		// Bound here, ahead of the group, so the table model has its four columns before column 3
		// is set to fixed width a few lines below.
		jTableBinding.bind();

		cargoTable.addMouseListener(eventHandler);
		cargoTable
				.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableScrollPane.setViewportView(cargoTable);
		cargoTable.getColumnModel().getColumn(3).setResizable(false);

		saveButton.setIcon(new ImageIcon(getClass().getResource("/img/salvar.png"))); // NOI18N
		// The F-key codes act as mnemonics, and the HTML label underlines the matching key name.
		saveButton.setMnemonic(KeyEvent.VK_F12);
		saveButton.setText("<html>Salvar- <u>F12</u></html>");
		saveButton.addActionListener(eventHandler);

		refreshButton.setIcon(new ImageIcon(getClass().getResource("/img/atualizar.png"))); // NOI18N
		refreshButton.setMnemonic(KeyEvent.VK_F5);
		refreshButton.setText("<html>Atualizar - <u>F5</u></html>");
		refreshButton.addActionListener(eventHandler);

		newButton.setIcon(new ImageIcon(getClass().getResource("/img/novo.png"))); // NOI18N
		newButton.setMnemonic(KeyEvent.VK_F7);
		newButton.setText("<html>Novo - <u>F7</u></html>");
		newButton.addActionListener(eventHandler);

		removeButton.setIcon(new ImageIcon(getClass().getResource("/img/remover.png"))); // NOI18N
		removeButton.setText("Remover");
		// Remove is enabled only while a table row is selected, which keeps remove away from the
		// getSelectedRow value -1.
		AutoBinding binding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ, cargoTable,
				ELProperty
						.create("${selectedElement != null}"),
				removeButton, BeanProperty.create("enabled"));
		bindingGroup.addBinding(binding);
		removeButton.addActionListener(eventHandler);

		closeButton.setIcon(new ImageIcon(getClass().getResource("/img/sair.png"))); // NOI18N
		closeButton.setMnemonic(KeyEvent.VK_F4);
		closeButton.setText("<html>Fechar - <u>F4</u></html>");
		closeButton.addActionListener(eventHandler);

		dataPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)),
				"Dados do Cargo"));

		codeLabel.setText("Código:");
		descriptionLabel.setText("Descrição:");
		// Two-way link: text typed into codeField is written straight into the numero of the
		// selected managed entity.
		AutoBinding binding2 = Bindings
				.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
						cargoTable, ELProperty.create("${selectedElement.numero}"),
						codeField, BeanProperty.create("text"));
		bindingGroup.addBinding(binding2);
		// Each detail field is enabled only while a row is selected, so edits always have a target
		// entity.
		binding2 = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, cargoTable,
				ELProperty
						.create("${selectedElement != null}"),
				codeField, BeanProperty.create("enabled"));
		bindingGroup.addBinding(binding2);
		codeField.addActionListener(eventHandler);
		binding2 = Bindings
				.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
						cargoTable,
						ELProperty.create("${selectedElement.nome}"),
						descriptionField, BeanProperty.create("text"));
		bindingGroup.addBinding(binding2);
		binding2 = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, cargoTable,
				ELProperty
						.create("${selectedElement != null}"),
				descriptionField, BeanProperty.create("enabled"));
		bindingGroup.addBinding(binding2);
		descriptionField.addActionListener(eventHandler);

		bondTypeLabel.setText("Tipo de Vínculo:");

		schoolingLabel.setText("Escolaridade:");

		// The combo's items come from bondTypes, and the next binding ties its selected item to
		// the selected cargo's tipoVinculo.
		JComboBoxBinding jComboBoxBinding = SwingBindings
				.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE,
						bondTypes, bondTypeCombo);
		bindingGroup.addBinding(jComboBoxBinding);

		binding2 = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE,
				cargoTable,
				ELProperty.create("${selectedElement.tipoVinculo}"),
				bondTypeCombo, BeanProperty.create("selectedItem"));
		bindingGroup.addBinding(binding2);
		binding2 = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, cargoTable,
				ELProperty
						.create("${selectedElement != null}"),
				bondTypeCombo, BeanProperty.create("enabled"));
		bindingGroup.addBinding(binding2);
		binding2 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ,
				cargoTable,
				ELProperty
						.create("${selectedElement != null}"),
				bondTypeCombo, BeanProperty.create("enabled"));
		bindingGroup.addBinding(binding2);
		JComboBoxBinding jComboBoxBinding2 = SwingBindings
				.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE,
						schoolingTypes, schoolingCombo);
		bindingGroup.addBinding(jComboBoxBinding2);

		// Two-way link between the schooling combo's selection and the selected cargo's
		// tipoEscolaridade.
		binding2 = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE,
				cargoTable,
				ELProperty.create("${selectedElement.tipoEscolaridade}"),
				schoolingCombo, BeanProperty.create("selectedItem"));
		bindingGroup.addBinding(binding2);
		binding2 = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, cargoTable,
				ELProperty
						.create("${selectedElement != null}"),
				schoolingCombo, BeanProperty.create("enabled"));
		bindingGroup.addBinding(binding2);
		schoolingCombo.addActionListener(eventHandler);
		binding2 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ,
				cargoTable,
				ELProperty
						.create("${selectedElement != null}"),
				schoolingCombo, BeanProperty.create("enabled"));
		bindingGroup.addBinding(binding2);
		workloadLabel.setText("Carga Horária Semanal:");
		baseSalaryLabel.setText("Vencimento Base:");
		// Binds to the formatted string property, not to vencimentoBase itself; save treats an
		// empty field as a special case for this reason.
		binding2 = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE,
				cargoTable,
				ELProperty
						.create("${selectedElement.vencimentoBaseFormatado}"),
				baseSalaryField, BeanProperty.create("text"));
		bindingGroup.addBinding(binding2);
		binding2 = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, cargoTable,
				ELProperty
						.create("${selectedElement != null}"),
				baseSalaryField, BeanProperty.create("enabled"));
		bindingGroup.addBinding(binding2);
		baseSalaryField.addActionListener(eventHandler);
		// Two-way link between workloadField and the selected cargo's cargaHoraria.
		binding2 = Bindings
				.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
						cargoTable,
						ELProperty.create("${selectedElement.cargaHoraria}"),
						workloadField, BeanProperty.create("text"));
		bindingGroup.addBinding(binding2);
		binding2 = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, cargoTable,
				ELProperty
						.create("${selectedElement != null}"),
				workloadField, BeanProperty.create("enabled"));
		bindingGroup.addBinding(binding2);
		workloadField.addActionListener(eventHandler);

		// Detail panel: labels sit right-aligned in one column, code and description span the full
		// width, and bond type, schooling, workload and salary share two rows.
		GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
		dataPanel.setLayout(dataPanelLayout);
		dataPanelLayout.setHorizontalGroup(dataPanelLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				dataPanelLayout
						.createSequentialGroup()
						.addGap(66, 66, 66)
						.addGroup(
								dataPanelLayout
										.createParallelGroup(
												GroupLayout.Alignment.LEADING)
										.addComponent(workloadLabel,
												GroupLayout.Alignment.TRAILING)
										.addComponent(codeLabel,
												GroupLayout.Alignment.TRAILING)
										.addComponent(
												descriptionLabel,
												GroupLayout.Alignment.TRAILING)
										.addComponent(
												bondTypeLabel,
												GroupLayout.Alignment.TRAILING))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(
								dataPanelLayout
										.createParallelGroup(
												GroupLayout.Alignment.LEADING)
										.addComponent(descriptionField,
												GroupLayout.DEFAULT_SIZE, 654,
												Short.MAX_VALUE)
										.addComponent(codeField,
												GroupLayout.DEFAULT_SIZE, 654,
												Short.MAX_VALUE)
										.addGroup(
												dataPanelLayout
														.createSequentialGroup()
														.addGroup(
																dataPanelLayout
																		.createParallelGroup(
																				GroupLayout.Alignment.LEADING,
																				false)
																		.addGroup(
																				dataPanelLayout
																						.createSequentialGroup()
																						.addComponent(
																								bondTypeCombo,
																								GroupLayout.PREFERRED_SIZE,
																								263,
																								GroupLayout.PREFERRED_SIZE)
																						.addPreferredGap(
																								ComponentPlacement.UNRELATED)
																						.addComponent(
																								schoolingLabel))
																		.addGroup(
																				GroupLayout.Alignment.TRAILING,
																				dataPanelLayout
																						.createSequentialGroup()
																						.addComponent(
																								workloadField,
																								GroupLayout.PREFERRED_SIZE,
																								53,
																								GroupLayout.PREFERRED_SIZE)
																						.addPreferredGap(
																								LayoutStyle.ComponentPlacement.RELATED,
																								GroupLayout.DEFAULT_SIZE,
																								Short.MAX_VALUE)
																						.addComponent(
																								baseSalaryLabel)))
														.addPreferredGap(
																LayoutStyle.ComponentPlacement.RELATED)
														.addGroup(
																dataPanelLayout
																		.createParallelGroup(
																				GroupLayout.Alignment.LEADING)
																		.addComponent(
																				baseSalaryField,
																				GroupLayout.PREFERRED_SIZE,
																				129,
																				GroupLayout.PREFERRED_SIZE)
																		.addComponent(
																				schoolingCombo,
																				0,
																				313,
																				Short.MAX_VALUE))))
						.addContainerGap()));
		dataPanelLayout
				.setVerticalGroup(dataPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								dataPanelLayout
										.createSequentialGroup()
										.addGroup(
												dataPanelLayout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(
																codeField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(codeLabel))
										.addGap(10, 10, 10)
										.addGroup(
												dataPanelLayout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(
																descriptionLabel)
														.addComponent(
																descriptionField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												ComponentPlacement.UNRELATED)
										.addGroup(
												dataPanelLayout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(
																bondTypeLabel)
														.addComponent(
																schoolingLabel)
														.addComponent(
																bondTypeCombo,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																schoolingCombo,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												ComponentPlacement.RELATED)
										.addGroup(
												dataPanelLayout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(
																workloadLabel)
														.addComponent(
																baseSalaryLabel)
														.addComponent(
																baseSalaryField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																workloadField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));

		// Read-only field in red used for status and instruction messages.
		messageField.setEditable(false);
		messageField.setForeground(new java.awt.Color(255, 0, 0));

		searchLabel.setText("Buscar:");

		// The item order matters: searchCargos treats index 0 as a search by code and index 1 as a
		// search by name.
		searchFieldCombo.setModel(new DefaultComboBoxModel<String>(
				new String[] { "Código", "Descrição" }));
		searchFieldCombo.addActionListener(eventHandler);

		searchField.addActionListener(eventHandler);
		// Key releases drive a live search, so the list is filtered again on every keystroke.
		searchField.addKeyListener(eventHandler);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap()
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.LEADING)
										.addComponent(dataPanel,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addComponent(tableScrollPane,
												GroupLayout.DEFAULT_SIZE,
												858, Short.MAX_VALUE)
										.addGroup(
												layout.createSequentialGroup()
														.addComponent(
																searchLabel)
														.addPreferredGap(
																ComponentPlacement.RELATED)
														.addComponent(
																searchFieldCombo,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(
																ComponentPlacement.RELATED)
														.addComponent(
																searchField,
																GroupLayout.DEFAULT_SIZE,
																741,
																Short.MAX_VALUE))
										.addGroup(
												GroupLayout.Alignment.TRAILING,
												layout.createSequentialGroup()
														.addComponent(newButton,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(
																ComponentPlacement.RELATED)
														.addComponent(
																removeButton)
														.addPreferredGap(
																ComponentPlacement.RELATED)
														.addComponent(
																refreshButton,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(
																ComponentPlacement.RELATED)
														.addComponent(
																saveButton,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(
																ComponentPlacement.RELATED)
														.addComponent(
																closeButton,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addComponent(messageField,
												GroupLayout.DEFAULT_SIZE,
												858, Short.MAX_VALUE))
						.addContainerGap()));

		// Gives New, Remove, Refresh and Save the same width; Close keeps its own width.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {
				refreshButton, newButton, removeButton, saveButton });
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(tableScrollPane,
								GroupLayout.PREFERRED_SIZE, 132,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(messageField,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.BASELINE)
										.addComponent(searchLabel)
										.addComponent(searchFieldCombo,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(searchField,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addComponent(dataPanel,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.BASELINE)
										.addComponent(saveButton,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(refreshButton,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(removeButton)
										.addComponent(newButton,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(closeButton,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
						.addGap(32, 32, 32)));

		// Binds every binding in the group that has not been bound yet; this must run after all
		// components and bindings are configured.
		bindingGroup.bind();
	}

	/**
	 * One listener serves every component: it picks the handler by comparing the event source with
	 * each field, and all of them are registered in initComponents.
	 */
	private class CargoEventHandler implements ActionListener, KeyListener,
			MouseListener {

		CargoEventHandler() {
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource() == saveButton) {
				save(evt);
			} else if (evt.getSource() == refreshButton) {
				refresh(evt);
			} else if (evt.getSource() == newButton) {
				newCargo(evt);
			} else if (evt.getSource() == removeButton) {
				remove(evt);
			} else if (evt.getSource() == closeButton) {
				close(evt);
			} else if (evt.getSource() == codeField) {
				onCodeAction(evt);
			} else if (evt.getSource() == descriptionField) {
				onDescriptionAction(evt);
			} else if (evt.getSource() == schoolingCombo) {
				onSchoolingAction(evt);
			} else if (evt.getSource() == baseSalaryField) {
				onBaseSalaryAction(evt);
			} else if (evt.getSource() == workloadField) {
				onWorkloadAction(evt);
			} else if (evt.getSource() == searchFieldCombo) {
				onSearchTypeChanged(evt);
			} else if (evt.getSource() == searchField) {
				onSearchAction(evt);
			}
		}

		@Override
		public void keyPressed(KeyEvent ke) {
		}

		/**
		 * Key release is used because by then the text field already contains the typed character.
		 */
		@Override
		public void keyReleased(KeyEvent ke) {
			if (ke.getSource() == searchField) {
				searchCargos(ke);
			}
		}

		@Override
		public void keyTyped(KeyEvent ke) {
		}

		/**
		 * A click on the table loads the clicked row's combos and code through loadSelected.
		 */
		@Override
		public void mouseClicked(MouseEvent me) {
			if (me.getSource() == cargoTable) {
				loadSelected(me);
			}
		}

		@Override
		public void mouseEntered(MouseEvent me) {
		}

		@Override
		public void mouseExited(MouseEvent me) {
		}

		@Override
		public void mousePressed(MouseEvent me) {
		}

		@Override
		public void mouseReleased(MouseEvent me) {
		}
	}

	/**
	 * When podeProsseguir allows it, closes this dialog through fechar and calls
	 * parentForm.abrirCargo(); instance is not reset here.
	 */
	private void refresh(ActionEvent evt) {
		if (!super.podeProsseguir()) {
			return;
		}

		super.fechar();

		parentForm.abrirCargo();
	}

	private void remove(ActionEvent evt) {
		if (!super.podeProsseguir()) {
			return;
		}

		// If the selection listener has cleared the controller's entity, the selected row is
		// supplied so validateRemoval has an entity to check.
		if (controller.getEntity() == null) {
			// The view row is converted because the table has a row sorter; for example, view row
			// 0 under a name sort can be model row 5.
			Cargo c = cargos.get(cargoTable.convertRowIndexToModel(cargoTable
					.getSelectedRow()));
			controller.setEntity(c);
		}

		String erros = controller.validateRemoval();
		if (erros != null) {
			JOptionPane.showMessageDialog(this, erros, "Dados incorretos",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The selected row is read again and always becomes the entity, even if an entity was
		// already set before validation.
		Cargo c = cargos.get(cargoTable.convertRowIndexToModel(cargoTable
				.getSelectedRow()));
		controller.setEntity(c);

		// The deletion only waits in the open transaction; removing the Cargo from the list hides
		// its row, and save later commits it while refresh abandons it.
		controller.remove();
		cargos.remove(c);

		super.setAlterado(Boolean.TRUE);

		messageField
				.setText("Clique em 'Salvar' para efetivar a exclusão, ou clique em 'Atualizar' para cancelar.");
	}

	/**
	 * Adds a blank Cargo as a new row and selects it so that the bound fields edit it.
	 */
	private void newCargo(ActionEvent evt) {
		if (!podeProsseguir()) {
			return;
		}

		// An empty originalNumero means a RollbackException during save restores an empty code
		// field.
		originalNumero = "";
		editing = true;
		controller.setEntity(new Cargo());

		controller.prepareNew();

		cargos.add(controller.getEntity());

		// The new cargo is the last model row, but the sorter may show it anywhere; with 10 rows
		// it is model index 9, and its view index is looked up before selecting it.
		int row = cargoTable.convertRowIndexToView(cargos.size() - 1);
		// Selecting the row fires the selection listener; if the new entity's numero is null, the
		// listener clears the controller's entity, and save later gets it back from the selected
		// row.
		cargoTable.setRowSelectionInterval(row, row);
		cargoTable.scrollRectToVisible(cargoTable.getCellRect(row, 0, true));

		super.setAlterado(Boolean.TRUE);

		messageField
				.setText("Preencha os campos e clique em 'Salvar'. Para cancelar, clique em 'Atualizar'.");
	}

	private void save(ActionEvent event) {
		try {
			// While editing a new cargo whose entity is still set, that entity is kept; otherwise
			// the selected row's Cargo becomes the entity.
			if (cargoTable.getSelectedRow() != -1 && (this.controller.getEntity() == null || !editing)) { // após Remover não há linha selecionada
				Cargo cargo = cargos.get(cargoTable
						.convertRowIndexToModel(cargoTable.getSelectedRow()));
				this.controller.setEntity(cargo);
			}

			// The binding writes only the formatted string, so an emptied field would leave the
			// old numeric vencimentoBase in place; both are cleared here.
			if (this.baseSalaryField.getText().equals("")) {
				this.controller.getEntity().setVencimentoBase(null);
				this.controller.getEntity().setVencimentoBaseFormatado("");
			}

			// validate returns null when the data is acceptable; otherwise the message is shown
			// and nothing is committed, so the transaction stays open for corrections.
			String message = this.controller.validate();

			if (message != null) {
				JOptionPane.showMessageDialog(this, message,
						"Dados incorretos", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// On success the altered flag is cleared before refresh closes and reopens the screen.
			this.controller.commit();

			super.setAlterado(Boolean.FALSE);
			refresh(null);
			this.messageField.setText("Transação concluída com sucesso.");
		} catch (RollbackException e) {
			// RollbackException extends PersistenceException, so this catch must stay ahead of the
			// next one to be reached.
			logger.error(getClass().getName()
					+ " - metodo jBtSalvarActionPerformed", e);
			errorReporter.registrarErro(getClass().getName()
					+ " - metodo jBtSalvarActionPerformed", e);
			// Re-attaches the list's cargos in a fresh transaction, resets the screen and puts the
			// previous code back in codeField before telling the user the code was repeated.
			mergeCargos();
			super.setAlterado(Boolean.FALSE);
			refresh(null);
			codeField.setText(originalNumero);
			JOptionPane
					.showMessageDialog(
							this,
							"Atenção! Você não pode repetir o código do cargo.",
							"Dados incorretos", JOptionPane.ERROR_MESSAGE);
		} catch (PersistenceException e) {
			// Only a direct cause whose class is exactly ConstraintViolationException gets the
			// duplication message; the reset, the logging and the status text below apply in every
			// case.
			e.printStackTrace();
			if (e.getCause() != null && e.getCause().getClass().equals(ConstraintViolationException.class)) {
				JOptionPane
						.showMessageDialog(
								this,
								"Atenção! Você está duplicando um registro já cadastrado.",
								"Duplicação não permitida...",
								JOptionPane.ERROR_MESSAGE);
			}
			super.setAlterado(Boolean.FALSE);
			refresh(null);
			logger.error(getClass().getName()
					+ " - metodo jBtSalvarActionPerformed", e);
			errorReporter.registrarErro(getClass().getName()
					+ " - metodo jBtSalvarActionPerformed", e);
			this.messageField.setText("Não foi possível efetivar operação.");
		} catch (Exception e) {
			e.printStackTrace();
			super.setAlterado(Boolean.FALSE);
			refresh(null);
			logger.error(getClass().getName()
					+ " - metodo jBtSalvarActionPerformed", e);
			errorReporter.registrarErro(getClass().getName()
					+ " - metodo jBtSalvarActionPerformed", e);
			this.messageField.setText("Não foi possível efetivar operação.");
		}
	}

	private void close(ActionEvent evt) {
		// Only when podeProsseguir allows it is the static instance cleared and the dialog closed.
		if (super.podeProsseguir()) {
			instance = null;
			super.fechar();
		}
	}

	/**
	 * Queries the cargos again on each key release and replaces the list contents with the result.
	 */
	private void searchCargos(KeyEvent ke) {
		String filter = "";
		String pattern = null;

		// A blank or all-space search text leaves filter empty and pattern null, so every cargo is
		// loaded, ordered by name.
		if (!searchField.getText().trim().equals("")) {
			// Prefix match on code: typing "12" with "Código" selected gives the filter "where
			// c.numero like :pattern" and the pattern "12%". The untrimmed text is used, so " 12"
			// becomes " 12%".
			if (searchFieldCombo.getSelectedIndex() == 0) {
				filter = "where c.numero like :pattern ";
				pattern = searchField.getText() + "%";
			}
			else if (searchFieldCombo.getSelectedIndex() == 1) {
				// Prefix match on name when "Descrição" is selected; any other combo index leaves
				// the query unfiltered.
				filter = "where c.nome like :pattern ";
				pattern = searchField.getText() + "%";
			}
		}

		Query query = controller
				.getEntityManager()
				.createQuery(
						"SELECT c FROM Cargo c " + filter + " order by c.nome");
		// O texto digitado vai como parâmetro da consulta
		if (pattern != null) {
			query.setParameter("pattern", pattern);
		}
		List resultList = query.getResultList();
		// Clearing and refilling keeps the same observable list instance that the table and the
		// bindings watch.
		cargos.clear();
		cargos.addAll(resultList);
	}

	private void onSearchTypeChanged(ActionEvent evt) {
	}

	private void onSearchAction(ActionEvent evt) {
	}

	private void onCodeAction(ActionEvent evt) {
	}

	private void onDescriptionAction(ActionEvent evt) {
	}

	private void onSchoolingAction(ActionEvent evt) {
	}

	/**
	 * Marks the screen as no longer editing a new cargo and records the clicked row's code for
	 * later restoring.
	 */
	private void loadSelected(MouseEvent evt) {
		editing = false;
		// Assumes a row is selected at click time; the view row is converted to a model index
		// because of the sorter.
		Cargo entity = cargos.get(cargoTable
				.convertRowIndexToModel(cargoTable.getSelectedRow()));

		// Sets the combos explicitly from the entity so they show its bond type and schooling.
		bondTypeCombo.setSelectedItem(entity.getTipoVinculo());
		schoolingCombo.setSelectedItem(entity.getTipoEscolaridade());
		originalNumero = entity.getNumero();
	}

	private void onBaseSalaryAction(ActionEvent evt) {
	}

	private void onWorkloadAction(ActionEvent evt) {
	}

	/**
	 * Preferred widths give the name column most of the space: 20, 300, 20 and 20 pixels for code,
	 * name, type and salary.
	 */
	private void configureColumns() {
		cargoTable.getColumnModel().getColumn(0).setPreferredWidth(20);
		cargoTable.getColumnModel().getColumn(1).setPreferredWidth(300);
		cargoTable.getColumnModel().getColumn(2).setPreferredWidth(20);
		cargoTable.getColumnModel().getColumn(3).setPreferredWidth(20);

		// One MergeCellRenderer instance is shared by all four columns.
		MergeCellRenderer renderer = new MergeCellRenderer();

		for (int j = 0; j < cargoTable.getModel().getColumnCount(); j++) {
			cargoTable.getColumnModel().getColumn(j).setCellRenderer(renderer);
		}
	}

	/**
	 * Keeps the controller's entity consistent with the selected row by clearing it whenever the
	 * row's code differs from it.
	 */
	public void addSelectionListener() {
		ListSelectionModel rowSM = cargoTable.getSelectionModel();
		rowSM.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Ignore extra messages.
				if (e.getValueIsAdjusting())
					return;

				// Acts only when something is selected; clearing the selection leaves the
				// controller's entity unchanged.
				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				if (!lsm.isSelectionEmpty()) {
					// Column 0 is the code column; getValueAt takes view indices, so no row
					// conversion is needed here.
					String codigo = (String) cargoTable.getValueAt(
							cargoTable.getSelectedRow(), 0);

					// If the entity has numero "001" and the user selects row "002", or the entity
					// has no numero at all, the entity is set to null; remove and save then take
					// the selected row instead.
					if (controller.getEntity() != null
							&& (controller.getEntity().getNumero() == null || (controller
									.getEntity().getNumero() != null && !controller
									.getEntity().getNumero().equals(codigo))))
						controller.setEntity(null);
				}
			}
		});
	}

	/**
	 * After a RollbackException the old transaction is no longer active, so a new one is begun for
	 * the rest of the dialog's life.
	 */
	private void mergeCargos() {
		controller.getEntityManager().getTransaction().begin();
		List<Cargo> merged = new ArrayList<>(cargos.size());
		for (Cargo it : cargos) {
			// merge returns managed copies, which replace the list contents so that the table and
			// bindings edit entities the EntityManager tracks.
			merged.add(controller.getEntityManager().merge(it));
		}
		cargos.clear();
		cargos.addAll(merged);
	}
}
