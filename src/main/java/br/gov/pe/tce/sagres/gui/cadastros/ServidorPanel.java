/*
 * Shows a dialog for browsing and editing servants (Servidor) loaded through JPA, with a sortable
 * master table and three detail tables for dependents, functional history and personal history.
 * The detail tables are bound with Beans Binding to the list properties of the row selected in the
 * master table, so they refill on each selection change. Typing in the search field reruns a JPQL
 * query and swaps the contents of the same observable list the master table is bound to. Each
 * "Novo"/"Editar" link first stores the chosen entity in the matching DAO's selected slot, then
 * opens a modal editor panel through showDialog. The constructor must begin the transaction before
 * the queries run, bind the tables, and size the columns before the Id column is hidden.
 */
package br.gov.pe.tce.sagres.gui.cadastros;

import br.gov.pe.tce.sagres.dao.DependenteDao;
import br.gov.pe.tce.sagres.dao.HistoricoFuncionalDao;
import br.gov.pe.tce.sagres.dao.HistoricoPessoalDao;
import br.gov.pe.tce.sagres.dao.ServidorDao;
import br.gov.pe.tce.sagres.entity.Dependente;
import br.gov.pe.tce.sagres.entity.HistoricoFuncional;
import br.gov.pe.tce.sagres.entity.HistoricoPessoal;
import br.gov.pe.tce.sagres.entity.Servidor;
import br.gov.pe.tce.sagres.entity.TipoAtoPessoal;
import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pi.tce.sagres.utils.AuditLog;
import br.gov.pi.tce.sagres.utils.BaseDialog;
import br.gov.pi.tce.sagres.utils.MergeCellRenderer;
import br.gov.pi.tce.sagres.utils.ObjectHandler;

import java.awt.Color;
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
import java.util.Date;
import java.util.List;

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

import org.apache.log4j.Logger;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXHyperlink;

/**
 * Dialog panel for the servant register; it also registers itself in the static instance field so
 * other code can reach the open panel.
 */
public class ServidorPanel extends BaseDialog implements ObjectHandler {

    /**
     * The entity manager of servidorDao runs every query in this panel, including the dependent
     * and history queries, so all loaded entities share one persistence context.
     */
    public ServidorDao servidorDao = new ServidorDao();
    /**
     * Keeps the dependent chosen for editing and reloads per-servant dependent lists for
     * findDependente.
     */
    public DependenteDao dependenteDao = new DependenteDao();
    /**
     * Keeps the personal history record chosen for editing and reloads per-servant lists for
     * findHistoricoPessoal.
     */
    public HistoricoPessoalDao historicoPessoalDao = new HistoricoPessoalDao();
    /**
     * Keeps the functional history record chosen for editing and reloads per-servant lists for
     * findHistoricoFuncional.
     */
    public HistoricoFuncionalDao historicoFuncionalDao = new HistoricoFuncionalDao();
    private Logger logger = Logger.getLogger(ServidorPanel.class);
    /**
     * Built with the managing unit's description, or with null when MainFrame has no managing unit
     * set.
     */
    private AuditLog errorLog = new AuditLog(MainFrame.unidadeGestora == null ? null : MainFrame.unidadeGestora.getDescricao());
    /**
     * Set at the end of construction and reset to null when the close button closes the dialog.
     */
    public static ServidorPanel instance = null;
    /**
     * A value of -1 means no selection. The selection listener sets selectedServidorId from the Id
     * in model column 0. The edit methods use it to reload the dependent and history lists of the
     * current servant.
     */
    public int selectedServidorId = -1, selectedDependenteId = -1,
            selectedHistoricoPessoalId = -1, selectedHistoricoFuncionalId = -1;

    /**
     * Builds the whole screen and loads the initial data. The order matters: the transaction and
     * queries come before the bindings, and configureTable must run while the Id column is still
     * in the view.
     */
    public ServidorPanel(JDialog parent) {
        // Passes the reference month and year of the current managing unit to BaseDialog, or 0 and
        // 0 when no unit is set.
        super(MainFrame.unidadeGestora == null ? 0 : MainFrame.unidadeGestora.getMesReferencia(),
                MainFrame.unidadeGestora == null ? 0 : MainFrame.unidadeGestora.getAnoReferencia());

        // Inside a GUI builder (design time) no entity manager work is done. At runtime a
        // transaction is opened before initComponents runs its queries.
        if (!Beans.isDesignTime()) {
            servidorDao.getEntityManager().getTransaction().begin();
        }
        initComponents();
        instance = this;
        // Hands the parent dialog and servidorDao to BaseDialog before the columns are configured.
        super.configurar(parent, servidorDao);
        // Must run while the view still has all six bound columns. configureTable indexes columns
        // 0 to 4 and loops over the model's six columns, so it would run past the column model's
        // end if the Id column were removed first.
        configureTable();
        addSelectionListener();
        // The binding creates six columns, so this hides the Id column from the view only. The
        // model keeps it at index 0, where updateSelectedServidorId reads it. After the removal,
        // view column 1 is Matricula, which the selection listener depends on.
        if (servidorTable.getColumnModel().getColumnCount() > 5) {
            servidorTable.removeColumn(servidorTable.getColumnModel().getColumn(0));
        }
        finalizarInicializacao();
    }

    /**
     * Runs the four startup queries into observable lists, creates every component, wires all
     * listeners to one EventHandler, binds tables and enabled flags, and lays out the four panels.
     */
    private void initComponents() {
        bindingGroup = new BindingGroup();
        // Servants are loaded ordered by registration number (matricula). The same Query object is
        // reused later by refreshServidores.
        servidoresQuery = Beans.isDesignTime()
                ? null
                : servidorDao.getEntityManager().createQuery("SELECT c FROM Servidor c order by c.matricula");
        // Wrapped in an observable list so that the clear/addAll calls made by search and refresh
        // reach the JTableBinding and redraw the table in place.
        servidores = Beans.isDesignTime()
                ? Collections.emptyList()
                : ObservableCollections.observableList(servidoresQuery.getResultList());
        // Loads every dependent of every servant. The dependents table does not show this list;
        // findDependente searches it, and editDependenteLinkActionPerformed replaces it with a
        // per-servant list first.
        dependentesQuery = Beans.isDesignTime()
                ? null
                : servidorDao.getEntityManager().createQuery("SELECT c FROM Dependente c order by c.dataInclusao");
        dependentes = Beans.isDesignTime()
                ? Collections.emptyList()
                : ObservableCollections.observableList(dependentesQuery.getResultList());
        // Like the dependents, both history lists start with all records, ordered by change date,
        // and serve only as lookup sources for the find helpers.
        historicoFuncionalQuery = Beans.isDesignTime()
                ? null
                : servidorDao.getEntityManager().createQuery("SELECT c FROM HistoricoFuncional c order by c.dataAlteracao");
        historicoPessoalQuery = Beans.isDesignTime()
                ? null
                : servidorDao.getEntityManager().createQuery("SELECT c FROM HistoricoPessoal c order by c.dataAlteracao");
        historicoFuncionalList = Beans.isDesignTime()
                ? Collections.emptyList()
                : ObservableCollections.observableList(historicoFuncionalQuery.getResultList());
        historicoPessoalList = Beans.isDesignTime()
                ? Collections.emptyList()
                : ObservableCollections.observableList(historicoPessoalQuery.getResultList());
        closeButton = new JButton();
        servidorPanel = new JPanel();
        servidorScroll = new JScrollPane();
        servidorTable = new JTable();
        searchLabel = new JLabel();
        searchField = new JTextField();
        searchTypeCombo = new JComboBox<String>();
        editServidorLink = new JXHyperlink();
        novoServidorLink = new JXHyperlink();
        dependentesPanel = new JPanel();
        dependentesScroll = new JScrollPane();
        dependentesTable = new JTable();
        novoDependenteLink = new JXHyperlink();
        editDependenteLink = new JXHyperlink();
        historicoFuncionalPanel = new JPanel();
        historicoFuncionalScroll = new JScrollPane();
        historicoFuncionalTable = new JTable();
        novoHistoricoFuncionalLink = new JXHyperlink();
        editHistoricoFuncionalLink = new JXHyperlink();
        historicoPessoalPanel = new JPanel();
        historicoPessoalScroll = new JScrollPane();
        historicoPessoalTable = new JTable();
        novoHistoricoPessoalLink = new JXHyperlink();
        editHistoricoPessoalLink = new JXHyperlink();

        // One handler instance serves as action, key and mouse listener for every component, and
        // it dispatches on the event source.
        EventHandler eventHandler = new EventHandler();
        JTableBinding jTableBinding;
        JTableBinding.ColumnBinding columnBinding;
        ELProperty eLProperty;
        org.jdesktop.beansbinding.Binding binding;

        //======== this ========
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        //---- closeButton ----
        closeButton.setIcon(new ImageIcon(getClass().getResource("/img/sair.png")));
        // The F4 mnemonic matches the underlined "F4" in the button's HTML label.
        closeButton.setMnemonic(KeyEvent.VK_F4);
        closeButton.setText("<html>Fechar - <u>F4</u></html>");
        closeButton.addActionListener(eventHandler);

        //======== servidorPanel ========
        {
            servidorPanel.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createLineBorder(new Color(0, 0, 0)), "Servidor ou Pensionista"));

            //======== servidorScroll ========
            {

                //---- servidorTable ----
                servidorTable.setAutoCreateRowSorter(true);
                // The row sorter means view rows and model rows can differ. Code that indexes
                // servidores must go through convertRowIndexToModel.
                servidorTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                // Column reordering is off because the code reads cells by fixed view column
                // index, such as the matricula at view column 1 in the selection listener.
                servidorTable.getTableHeader().setReorderingAllowed(false);

                // Binds the observable servidores list as the table's rows. READ_WRITE only
                // matters for the list, since every column below is set not editable.
                jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, servidores, servidorTable);
                // The Id column is model column 0. The constructor hides it from view, but
                // updateSelectedServidorId still reads it from the model.
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${id}"));
                columnBinding.setColumnName("Id");
                columnBinding.setColumnClass(Integer.class);
                columnBinding.setEditable(false);
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${nome}"));
                columnBinding.setColumnName("Nome");
                columnBinding.setColumnClass(String.class);
                columnBinding.setEditable(false);
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${matricula}"));
                columnBinding.setColumnName("Matricula");
                columnBinding.setColumnClass(String.class);
                columnBinding.setEditable(false);
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${cpf}"));
                columnBinding.setColumnName("Cpf");
                columnBinding.setColumnClass(String.class);
                columnBinding.setEditable(false);
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${sexo}"));
                columnBinding.setColumnName("Sexo");
                columnBinding.setColumnClass(String.class);
                columnBinding.setEditable(false);
                // Shows the formatted birth date string from the entity, so this column sorts as
                // text, not as a date.
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${dataNascimentoFormatada}"));
                columnBinding.setColumnName("Data Nascimento");
                columnBinding.setColumnClass(String.class);
                columnBinding.setEditable(false);
                // Added to the group so it is tracked there. It is bound directly on the next
                // line, and bindingGroup.bind at the end of initComponents then skips it as
                // already bound.
                bindingGroup.addBinding(jTableBinding);
                jTableBinding.bind();
                // Clicks on the master table go through EventHandler to servidorTableMouseClicked,
                // which hides the detail tables' Id columns.
                servidorTable.addMouseListener(eventHandler);
                // Single selection ensures only one servant drives the three detail tables and the
                // edit actions at a time.
                servidorTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                servidorScroll.setViewportView(servidorTable);
            }

            //---- searchLabel ----
            searchLabel.setText("Buscar:");

            //---- searchField ----
            searchField.addActionListener(eventHandler);
            // Each key release reruns the search, so the table filters live while the user types.
            searchField.addKeyListener(eventHandler);

            //---- searchTypeCombo ----
            searchTypeCombo.setModel(new DefaultComboBoxModel<String>(new String[]{
                "Nome",
                "Matrícula",
                "CPF"
            }));
            searchTypeCombo.addActionListener(eventHandler);

            //---- editServidorLink ----
            editServidorLink.setForeground(new Color(0, 0, 0));
            editServidorLink.setIcon(new ImageIcon(getClass().getResource("/img/editar.png")));
            editServidorLink.setText("Editar");
            editServidorLink.addActionListener(eventHandler);

            //---- novoServidorLink ----
            novoServidorLink.setForeground(new Color(0, 0, 0));
            novoServidorLink.setIcon(new ImageIcon(getClass().getResource("/img/novo.png")));
            novoServidorLink.setText("Novo");
            novoServidorLink.addActionListener(eventHandler);

            // Stacks the servant table, then the search row (label, type combo, field), then the
            // Novo/Editar links aligned to the right.
            GroupLayout servidorPanelLayout = new GroupLayout(servidorPanel);
            servidorPanel.setLayout(servidorPanelLayout);
            servidorPanelLayout.setHorizontalGroup(
                    servidorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(servidorPanelLayout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(servidorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(servidorScroll, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 534, Short.MAX_VALUE)
                                            .addGroup(servidorPanelLayout.createSequentialGroup()
                                                    .addComponent(searchLabel)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(searchTypeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(searchField, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE))
                                            .addGroup(GroupLayout.Alignment.TRAILING, servidorPanelLayout.createSequentialGroup()
                                                    .addComponent(novoServidorLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(editServidorLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                    .addContainerGap())
            );
            servidorPanelLayout.setVerticalGroup(
                    servidorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(servidorPanelLayout.createSequentialGroup()
                                    .addComponent(servidorScroll, GroupLayout.PREFERRED_SIZE, 248, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(servidorPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(searchTypeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(searchLabel))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addGroup(servidorPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(editServidorLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(novoServidorLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addGap(11, 11, 11))
            );
        }

        //======== dependentesPanel ========
        {
            // Titled, black-bordered panel that holds the dependents table and its own Novo/Editar
            // links.
            dependentesPanel.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createLineBorder(new Color(0, 0, 0)), "Dependentes"));

            //======== dependentesScroll ========
            {

                //---- dependentesTable ----
                dependentesTable.setAutoCreateRowSorter(true);
                dependentesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                dependentesTable.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                dependentesTable.getTableHeader().setReorderingAllowed(false);

                // Resolves against the servant table's selectedElement. When nothing is selected
                // the path has no value and the dependents table shows no rows.
                eLProperty = ELProperty.create("${selectedElement.dependenteList}");
                // The source is servidorTable itself, not a list, so every selection change
                // re-evaluates the path and replaces the rows of the dependents table.
                jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, servidorTable, eLProperty, dependentesTable);
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${id}"));
                columnBinding.setColumnName("Id");
                columnBinding.setColumnClass(Integer.class);
                columnBinding.setEditable(false);
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${dataNascimento}"));
                columnBinding.setColumnName("Data Nascimento");
                // Bound as Date, so the default Date renderer and the row sorter treat this column
                // as a date.
                columnBinding.setColumnClass(Date.class);
                columnBinding.setEditable(false);
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${nome}"));
                columnBinding.setColumnName("Nome");
                columnBinding.setColumnClass(String.class);
                columnBinding.setEditable(false);
                // Nested path: shows the description of the dependent's kinship relation. The path
                // yields no value when relacaoParentesco is null.
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${relacaoParentesco.descricao}"));
                columnBinding.setColumnName("Relacao Parentesco");
                columnBinding.setColumnClass(String.class);
                columnBinding.setEditable(false);
                bindingGroup.addBinding(jTableBinding);
                jTableBinding.bind();

                // Enables the dependents table only while a servant row is selected. Because it is
                // not bound here, bindingGroup.bind activates it at the end of initComponents.
                binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, servidorTable, ELProperty.create("${selectedElement != null}"), dependentesTable, BeanProperty.create("enabled"));
                bindingGroup.addBinding(binding);
                servidorTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                dependentesScroll.setViewportView(dependentesTable);
            }

            //---- novoDependenteLink ----
            novoDependenteLink.setForeground(new Color(0, 0, 0));
            novoDependenteLink.setIcon(new ImageIcon(getClass().getResource("/img/novo.png")));
            novoDependenteLink.setText("Novo");
            novoDependenteLink.addActionListener(eventHandler);

            //---- editDependenteLink ----
            editDependenteLink.setForeground(new Color(0, 0, 0));
            editDependenteLink.setIcon(new ImageIcon(getClass().getResource("/img/editar.png")));
            editDependenteLink.setText("Editar");
            editDependenteLink.addActionListener(eventHandler);

            // The table fills the panel width and the two links sit right-aligned under it.
            GroupLayout dependentesPanelLayout = new GroupLayout(dependentesPanel);
            dependentesPanel.setLayout(dependentesPanelLayout);
            dependentesPanelLayout.setHorizontalGroup(
                    dependentesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(dependentesPanelLayout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(dependentesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(dependentesScroll, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 534, Short.MAX_VALUE)
                                            .addGroup(GroupLayout.Alignment.TRAILING, dependentesPanelLayout.createSequentialGroup()
                                                    .addComponent(novoDependenteLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(editDependenteLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                    .addContainerGap())
            );
            dependentesPanelLayout.setVerticalGroup(
                    dependentesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(dependentesPanelLayout.createSequentialGroup()
                                    .addComponent(dependentesScroll, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addGroup(dependentesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(editDependenteLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(novoDependenteLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
        }

        //======== historicoFuncionalPanel ========
        {
            // Titled, black-bordered panel that holds the functional history table and its own
            // Novo/Editar links.
            historicoFuncionalPanel.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createLineBorder(new Color(0, 0, 0)), "Histórico Funcional"));

            //======== historicoFuncionalScroll ========
            {

                //---- historicoFuncionalTable ----
                historicoFuncionalTable.setAutoCreateRowSorter(true);
                historicoFuncionalTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                historicoFuncionalTable.getTableHeader().setReorderingAllowed(false);

                // Same pattern as the dependents table: the rows are the historicoFuncionalList of
                // the selected servant.
                eLProperty = ELProperty.create("${selectedElement.historicoFuncionalList}");
                // Creates the binding from the servant table's selection, so a new selection
                // refills this table with that servant's records.
                jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, servidorTable, eLProperty, historicoFuncionalTable);
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${id}"));
                columnBinding.setColumnName("Id");
                columnBinding.setColumnClass(Integer.class);
                columnBinding.setEditable(false);
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${dataAlteracao}"));
                columnBinding.setColumnName("Data Alteracao");
                columnBinding.setColumnClass(Date.class);
                columnBinding.setEditable(false);
                // Shows the atoPessoal value as a TipoAtoPessoal object, so the cell text comes
                // from the default renderer of that type.
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${atoPessoal}"));
                columnBinding.setColumnName("Ato Pessoal");
                columnBinding.setColumnClass(TipoAtoPessoal.class);
                columnBinding.setEditable(false);
                // Nested path into the lotacao entity's nomeclatura property.
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${lotacao.nomeclatura}"));
                columnBinding.setColumnName("Lotacao");
                columnBinding.setColumnClass(String.class);
                columnBinding.setEditable(false);
                bindingGroup.addBinding(jTableBinding);
                jTableBinding.bind();

                // Keeps the functional history table disabled until a servant is selected. It is
                // activated by bindingGroup.bind.
                binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, servidorTable, ELProperty.create("${selectedElement != null}"), historicoFuncionalTable, BeanProperty.create("enabled"));
                bindingGroup.addBinding(binding);
                servidorTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                historicoFuncionalScroll.setViewportView(historicoFuncionalTable);
            }

            //---- novoHistoricoFuncionalLink ----
            novoHistoricoFuncionalLink.setForeground(new Color(0, 0, 0));
            novoHistoricoFuncionalLink.setIcon(new ImageIcon(getClass().getResource("/img/novo.png")));
            novoHistoricoFuncionalLink.setText("Novo");
            novoHistoricoFuncionalLink.addActionListener(eventHandler);

            //---- editHistoricoFuncionalLink ----
            editHistoricoFuncionalLink.setForeground(new Color(0, 0, 0));
            editHistoricoFuncionalLink.setIcon(new ImageIcon(getClass().getResource("/img/editar.png")));
            editHistoricoFuncionalLink.setText("Editar");
            editHistoricoFuncionalLink.addActionListener(eventHandler);

            GroupLayout historicoFuncionalPanelLayout = new GroupLayout(historicoFuncionalPanel);
            historicoFuncionalPanel.setLayout(historicoFuncionalPanelLayout);
            // The scroll pane has a fixed preferred width of 363, and the links are pushed right
            // by a container gap of at least 260.
            historicoFuncionalPanelLayout.setHorizontalGroup(
                    historicoFuncionalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, historicoFuncionalPanelLayout.createSequentialGroup()
                                    .addContainerGap(260, Short.MAX_VALUE)
                                    .addComponent(novoHistoricoFuncionalLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(editHistoricoFuncionalLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addContainerGap())
                            .addGroup(historicoFuncionalPanelLayout.createSequentialGroup()
                                    .addContainerGap()
                                    .addComponent(historicoFuncionalScroll, GroupLayout.PREFERRED_SIZE, 363, GroupLayout.PREFERRED_SIZE)
                                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
            historicoFuncionalPanelLayout.setVerticalGroup(
                    historicoFuncionalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, historicoFuncionalPanelLayout.createSequentialGroup()
                                    .addComponent(historicoFuncionalScroll, GroupLayout.DEFAULT_SIZE, 181, Short.MAX_VALUE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(historicoFuncionalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(editHistoricoFuncionalLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(novoHistoricoFuncionalLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addContainerGap())
            );
        }

        //======== historicoPessoalPanel ========
        {
            // Titled, black-bordered panel that holds the personal history table and its own
            // Novo/Editar links.
            historicoPessoalPanel.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createLineBorder(new Color(0, 0, 0)), "Histórico Pessoal"));

            //======== historicoPessoalScroll ========
            {

                //---- historicoPessoalTable ----
                historicoPessoalTable.setAutoCreateRowSorter(true);
                historicoPessoalTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                historicoPessoalTable.getTableHeader().setReorderingAllowed(false);

                // The rows are the historicoPessoalList of the servant currently selected in
                // servidorTable.
                eLProperty = ELProperty.create("${selectedElement.historicoPessoalList}");
                // Creates the binding from the servant table's selection, so a new selection
                // refills this table with that servant's records.
                jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, servidorTable, eLProperty, historicoPessoalTable);
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${id}"));
                columnBinding.setColumnName("Id");
                columnBinding.setColumnClass(Integer.class);
                columnBinding.setEditable(false);
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${dataAlteracao}"));
                columnBinding.setColumnName("Data Alteracao");
                columnBinding.setColumnClass(Date.class);
                columnBinding.setEditable(false);
                // Nested path: shows the education type's description.
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${tipoEscolaridade.descricao}"));
                columnBinding.setColumnName("Escolaridade");
                columnBinding.setColumnClass(String.class);
                columnBinding.setEditable(false);
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${municipio}"));
                columnBinding.setColumnName("Municipio");
                columnBinding.setColumnClass(String.class);
                columnBinding.setEditable(false);
                bindingGroup.addBinding(jTableBinding);
                jTableBinding.bind();

                // Enables the personal history table only while a servant is selected. Because it
                // is not bound here, bindingGroup.bind activates it at the end of initComponents.
                binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, servidorTable, ELProperty.create("${selectedElement != null}"), historicoPessoalTable, BeanProperty.create("enabled"));
                bindingGroup.addBinding(binding);
                servidorTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                historicoPessoalScroll.setViewportView(historicoPessoalTable);
            }

            //---- novoHistoricoPessoalLink ----
            novoHistoricoPessoalLink.setForeground(new Color(0, 0, 0));
            novoHistoricoPessoalLink.setIcon(new ImageIcon(getClass().getResource("/img/novo.png")));
            novoHistoricoPessoalLink.setText("Novo");
            novoHistoricoPessoalLink.addActionListener(eventHandler);

            //---- editHistoricoPessoalLink ----
            editHistoricoPessoalLink.setForeground(new Color(0, 0, 0));
            editHistoricoPessoalLink.setIcon(new ImageIcon(getClass().getResource("/img/editar.png")));
            editHistoricoPessoalLink.setText("Editar");
            editHistoricoPessoalLink.addActionListener(eventHandler);

            GroupLayout historicoPessoalPanelLayout = new GroupLayout(historicoPessoalPanel);
            historicoPessoalPanel.setLayout(historicoPessoalPanelLayout);
            // Mirrors the functional history layout: fixed-width table with right-aligned links
            // under it.
            historicoPessoalPanelLayout.setHorizontalGroup(
                    historicoPessoalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, historicoPessoalPanelLayout.createSequentialGroup()
                                    .addContainerGap(260, Short.MAX_VALUE)
                                    .addComponent(novoHistoricoPessoalLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(editHistoricoPessoalLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addContainerGap())
                            .addGroup(historicoPessoalPanelLayout.createSequentialGroup()
                                    .addContainerGap()
                                    .addComponent(historicoPessoalScroll, GroupLayout.PREFERRED_SIZE, 363, GroupLayout.PREFERRED_SIZE)
                                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
            historicoPessoalPanelLayout.setVerticalGroup(
                    historicoPessoalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, historicoPessoalPanelLayout.createSequentialGroup()
                                    .addComponent(historicoPessoalScroll, GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(historicoPessoalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(editHistoricoPessoalLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(novoHistoricoPessoalLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addContainerGap())
            );
        }

        // Two columns: the servant and dependents panels on the left, and both history panels plus
        // the close button on the right.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(dependentesPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(servidorPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(historicoPessoalPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(closeButton, GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)
                                        .addComponent(historicoFuncionalPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );
        // The vertical group is built non-resizable (false), so the left and right stacks keep
        // their preferred heights side by side.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(historicoFuncionalPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(historicoPessoalPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(servidorPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(dependentesPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Binds the group's bindings that are not yet bound, which are the three "enabled"
        // auto-bindings. The table bindings were already bound one by one above.
        bindingGroup.bind();
    }

    /**
     * Routes events to the private handler methods by comparing the event source with each
     * component field by reference. Sources that match nothing are ignored.
     */
    private class EventHandler implements ActionListener, KeyListener, MouseListener {

        /**
         * A link click, an Enter in the search field or a combo change arrives here and is sent to
         * the method for its source component.
         */
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == closeButton) {
                closeButtonActionPerformed(evt);
            } else if (evt.getSource() == searchField) {
                searchFieldActionPerformed(evt);
            } else if (evt.getSource() == searchTypeCombo) {
                searchTypeComboActionPerformed(evt);
            } else if (evt.getSource() == editServidorLink) {
                editServidorLinkActionPerformed(evt);
            } else if (evt.getSource() == novoServidorLink) {
                novoServidorLinkActionPerformed(evt);
            } else if (evt.getSource() == novoDependenteLink) {
                novoDependenteLinkActionPerformed(evt);
            } else if (evt.getSource() == editDependenteLink) {
                editDependenteLinkActionPerformed(evt);
            } else if (evt.getSource() == novoHistoricoFuncionalLink) {
                novoHistoricoFuncionalLinkActionPerformed(evt);
            } else if (evt.getSource() == editHistoricoFuncionalLink) {
                editHistoricoFuncionalLinkActionPerformed(evt);
            } else if (evt.getSource() == novoHistoricoPessoalLink) {
                novoHistoricoPessoalLinkActionPerformed(evt);
            } else if (evt.getSource() == editHistoricoPessoalLink) {
                editHistoricoPessoalLinkActionPerformed(evt);
            }
        }

        public void keyPressed(KeyEvent evt) {
        }

        /**
         * Only key releases from the search field matter. By the time they fire, the field's text
         * already includes the typed character.
         */
        public void keyReleased(KeyEvent evt) {
            if (evt.getSource() == searchField) {
                searchFieldKeyReleased(evt);
            }
        }

        public void keyTyped(KeyEvent evt) {
        }

        /**
         * Only clicks on the servant table are handled. They hide the Id columns of the detail
         * tables.
         */
        public void mouseClicked(MouseEvent evt) {
            if (evt.getSource() == servidorTable) {
                servidorTableMouseClicked(evt);
            }
        }

        public void mouseEntered(MouseEvent evt) {
        }

        public void mouseExited(MouseEvent evt) {
        }

        public void mousePressed(MouseEvent evt) {
        }

        public void mouseReleased(MouseEvent evt) {
        }

    }

    /**
     * podeProsseguir comes from BaseDialog. If it returns false, the dialog stays open and
     * instance is kept.
     */
    private void closeButtonActionPerformed(ActionEvent evt) {
        if (super.podeProsseguir()) {
            instance = null;
            super.fechar();
        }
    }

    /**
     * Builds the WHERE clause from the combo index and the search text, runs it, and replaces the
     * contents of servidores in place so the bound table updates. The user text goes in only as
     * the :filtro parameter; the clause itself is one of three fixed strings.
     */
    private void searchFieldKeyReleased(KeyEvent event) {
        String condicao = "";
        String filtro = null;
        // Text that is empty or only whitespace leaves condicao empty and filtro null, so the
        // query lists all servants. Non-blank text is used untrimmed.
        if (!searchField.getText().trim().equals("")) {
            // Name search matches anywhere in the name. For example, "silva" becomes "%silva%".
            if (searchTypeCombo.getSelectedIndex() == 0) {
                condicao = "where c.nome like :filtro ";
                filtro = "%" + searchField.getText() + "%";
            } else if (searchTypeCombo.getSelectedIndex() == 1) {
                condicao = "where c.matricula like :filtro ";
                filtro = searchField.getText() + "%";
            } else if (searchTypeCombo.getSelectedIndex() == 2) {
                condicao = "where c.cpf like :filtro ";
                filtro = searchField.getText() + "%";
            }
        }
        Query query = servidorDao.getEntityManager().createQuery("SELECT c FROM Servidor c " + condicao + " order by c.matricula");
        // The parameter is set only when a WHERE clause was added, because the unfiltered query
        // has no :filtro placeholder.
        if (filtro != null) {
            query.setParameter("filtro", filtro);
        }
        List resultList = query.getResultList();
        // The list is cleared and refilled rather than replaced, because the JTableBinding watches
        // this exact list instance.
        servidores.clear();
        servidores.addAll(resultList);
    }

    private void searchTypeComboActionPerformed(ActionEvent evt) {
    }

    private void searchFieldActionPerformed(ActionEvent evt) {
    }

    /**
     * Opens an empty servant editor: CadServidor gets null as its entity and its remove button is
     * disabled. showDialog blocks until the modal dialog closes.
     */
    private void novoServidorLinkActionPerformed(ActionEvent event) {
        JDialog jDialog = new JDialog(super.getDialog(), "Servidor ou Pensionista - Sagres 2011", true);
        CadServidor servidorGui = new CadServidor(jDialog, null, this);
        servidorGui.getRemoveButton().setEnabled(false);
        showDialog(servidorGui, jDialog, getClass());
    }

    /**
     * Takes the selected row, converts it from the sorted view to the model index, and makes that
     * servant the DAO's selected entity before openServidorDialog reads it back.
     */
    private void editServidorLinkActionPerformed(ActionEvent event) {
        if (servidorTable.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "Atenção! Selecione um servidor na lista.", "Servidor não selecionado...", JOptionPane.ERROR_MESSAGE);
        } else {
            // For example, after sorting by Nome, view row 0 may be model row 7, so indexing
            // servidores with the view row would pick the wrong servant.
            Servidor servidor = servidores.get(servidorTable.convertRowIndexToModel(servidorTable.getSelectedRow()));
            servidorDao.setSelected(servidor);
            openServidorDialog();
        }
    }

    /**
     * Reads the Id from model column 0, which stays in the model even though the view hides it.
     * The value goes through toString before parsing. It expects a selected row and is called by
     * the selection listener only when the selection is not empty.
     */
    public void updateSelectedServidorId() {
        selectedServidorId = new Integer(servidorTable.getModel().getValueAt(servidorTable.convertRowIndexToModel(servidorTable.getSelectedRow()), 0).toString());
    }

    /**
     * Requires a selected servant, stores it in servidorDao, and opens a dependent editor with a
     * null dependent, so a new one is created for that servant.
     */
    private void novoDependenteLinkActionPerformed(ActionEvent event) {
        if (servidorTable.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "Atenção! Selecione um servidor na lista para cadastrar um dependente.", "Servidor não selecionado...", JOptionPane.ERROR_MESSAGE);
        } else {
            Servidor servidor = servidores.get(servidorTable.convertRowIndexToModel(servidorTable.getSelectedRow()));
            servidorDao.setSelected(servidor);
            JDialog dialog = new JDialog(super.getDialog(), "Cadastro de Dependente - Sagres 2011", true);
            showDialog(new CadDependente(dialog, null, this, servidor), dialog, getClass());
        }
    }

    /**
     * The dependent is found by the Id in model column 0 of the dependents table, searched in a
     * list freshly loaded for selectedServidorId. It is then refreshed from the database through
     * the DAO, and the selection is cleared before the modal editor opens.
     */
    private void editDependenteLinkActionPerformed(ActionEvent event) {
        if (dependentesTable.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "Atenção! Selecione um dependente na lista.", "Dependente não selecionado...", JOptionPane.ERROR_MESSAGE);
        } else {
            // Replaces the startup list of all dependents with the current servant's dependents,
            // so findDependente searches only that servant's records.
            dependentes = dependenteDao.listByServidor(this.selectedServidorId);
            Dependente dependente = findDependente(new Integer(dependentesTable.getModel().getValueAt(dependentesTable.convertRowIndexToModel(dependentesTable.getSelectedRow()), 0).toString()));
            // The servant is read from the master table again because the dependents table only
            // has rows while a servant is selected.
            Servidor servidor = servidores.get(servidorTable.convertRowIndexToModel(servidorTable.getSelectedRow()));
            servidorDao.setSelected(servidor);
            dependenteDao.setSelected(dependente);
            dependenteDao.refresh();
            dependentesTable.clearSelection();
            openDependenteDialog(servidor);
        }
    }

    /**
     * Requires a selected servant and opens a personal history editor with no record, bound to
     * that servant.
     */
    private void novoHistoricoPessoalLinkActionPerformed(ActionEvent event) {
        if (servidorTable.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "Atenção! Selecione um servidor na lista para cadastrar um histórico pessoal.", "Servidor não selecionado...", JOptionPane.ERROR_MESSAGE);
        } else {
            Servidor servidor = servidores.get(servidorTable.convertRowIndexToModel(servidorTable.getSelectedRow()));
            servidorDao.setSelected(servidor);
            JDialog dialog = new JDialog(super.getDialog(), "Cadastro de Histórico Pessoal - Sagres 2011", true);
            showDialog(new CadHistoricoPessoal(dialog, null, this, servidor), dialog, getClass());
        }
    }

    /**
     * Each detail binding defines four columns. When a table still shows four, its Id column at
     * index 0 is removed from the view, leaving three, so later clicks change nothing. The Id
     * stays in each table model, where the edit methods read it.
     */
    private void servidorTableMouseClicked(MouseEvent evt) {
        if (historicoPessoalTable.getColumnModel().getColumnCount() > 3) {
            historicoPessoalTable.removeColumn(historicoPessoalTable.getColumnModel().getColumn(0));
        }
        if (dependentesTable.getColumnModel().getColumnCount() > 3) {
            dependentesTable.removeColumn(dependentesTable.getColumnModel().getColumn(0));
        }
        if (historicoFuncionalTable.getColumnModel().getColumnCount() > 3) {
            historicoFuncionalTable.removeColumn(historicoFuncionalTable.getColumnModel().getColumn(0));
        }
    }

    /**
     * Unlike the other edit actions, this one passes the record's own servant, from
     * historicoPessoal.getServidor(), to the editor rather than the row selected in the master
     * table.
     */
    private void editHistoricoPessoalLinkActionPerformed(ActionEvent event) {

        // historico selecionado
        if (historicoPessoalTable.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "Atenção! Selecione um histórico pessoal na lista.", "Histórico não selecionado...", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Reloads the personal history list for the current servant so the lookup by Id searches
        // that servant's records.
        historicoPessoalList = historicoPessoalDao.listByServidor(this.selectedServidorId);
        HistoricoPessoal historicoPessoal = findHistoricoPessoal(new Integer(historicoPessoalTable.getModel().getValueAt(historicoPessoalTable.convertRowIndexToModel(historicoPessoalTable.getSelectedRow()), 0).toString()));
        historicoPessoalDao.setSelected(historicoPessoal);
        historicoPessoalTable.clearSelection();
        openHistoricoPessoalDialog(historicoPessoal.getServidor());

    }

    /**
     * Requires a selected servant and opens a functional history editor with no record, bound to
     * that servant.
     */
    private void novoHistoricoFuncionalLinkActionPerformed(ActionEvent event) {
        if (servidorTable.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "Atenção! Selecione um servidor na lista para cadastrar um histórico funcional.", "Servidor não selecionado...", JOptionPane.ERROR_MESSAGE);
        } else {
            Servidor servidor = servidores.get(servidorTable.convertRowIndexToModel(servidorTable.getSelectedRow()));
            servidorDao.setSelected(servidor);
            JDialog dialog = new JDialog(super.getDialog(), "Cadastro de Histórico Funcional - Sagres 2011", true);
            showDialog(new CadHistoricoFuncional(dialog, null, this, servidor), dialog, getClass());
        }
    }

    /**
     * Looks up the record by the Id in model column 0, sets its servant to the one selected in the
     * master table, stores it as the DAO's selected record, and opens the editor for it.
     */
    private void editHistoricoFuncionalLinkActionPerformed(ActionEvent event) {

        if (historicoFuncionalTable.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "Atenção! Selecione um histórico funcional na lista.", "Histórico não selecionado...", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Reloads the functional history list for the current servant so findHistoricoFuncional
        // searches that servant's records.
        historicoFuncionalList = historicoFuncionalDao.listByServidor(this.selectedServidorId);
        HistoricoFuncional  historicoFuncional =
                findHistoricoFuncional(new Integer(historicoFuncionalTable.getModel().getValueAt(historicoFuncionalTable.convertRowIndexToModel(historicoFuncionalTable.getSelectedRow()), 0).toString()));
        historicoFuncionalTable.clearSelection();
        Servidor servidor = servidores.get(servidorTable.convertRowIndexToModel(servidorTable.getSelectedRow()));
        historicoFuncional.setServidor(servidor);
        historicoFuncionalDao.setSelected(historicoFuncional);
        openHistoricoFuncionalDialog(servidor);
    }

    /**
     * Linear search returning the first dependent whose id equals the given one, or null if none
     * matches. It depends on dependentes having been loaded beforehand.
     */
    private Dependente findDependente(int id) {
        for (Dependente d : dependentes) {
            if (d.getId() == id) {
                return d;
            }
        }
        return null;
    }

    /**
     * Linear search over historicoPessoalList by id. It returns the first match or null.
     */
    private HistoricoPessoal findHistoricoPessoal(int id) {
        for (HistoricoPessoal d : historicoPessoalList) {
            if (d.getId() == id) {
                return d;
            }
        }
        return null;
    }

    /**
     * Linear search over historicoFuncionalList by id. It returns the first match or null.
     */
    private HistoricoFuncional findHistoricoFuncional(int id) {
        for (HistoricoFuncional d : historicoFuncionalList) {
            if (d.getId() == id) {
                return d;
            }
        }
        return null;
    }


    /**
     * Opens the functional history editor on whatever record historicoFuncionalDao holds as
     * selected, so the caller must set it first.
     */
    private void openHistoricoFuncionalDialog(Servidor servidor) {
        JDialog dialog = new JDialog(super.getDialog(), "Cadastro de Histórico Funcional - Sagres 2011", true);
        HistoricoFuncional  historicoFuncional = historicoFuncionalDao.getSelected();
        showDialog(new CadHistoricoFuncional(dialog, historicoFuncional, this, servidor), dialog, getClass());
    }

    /**
     * Opens the personal history editor on the record that historicoPessoalDao holds as selected.
     */
    private void openHistoricoPessoalDialog(Servidor servidor) {
        JDialog dialog = new JDialog(super.getDialog(), "Cadastro de Histórico Pessoal - Sagres 2011", true);
        HistoricoPessoal h = historicoPessoalDao.getSelected();
        showDialog(new CadHistoricoPessoal(dialog, h, this, servidor), dialog, getClass());
    }

    /**
     * Opens the dependent editor on the DAO's selected dependent, together with the servant the
     * dependent belongs to.
     */
    private void openDependenteDialog(Servidor servidor) {
        JDialog dialog = new JDialog(super.getDialog(), "Cadastro de Dependentes - Sagres 2011", true);
        Dependente d = dependenteDao.getSelected();
        showDialog(new CadDependente(dialog, d, this, servidor), dialog, getClass());
    }

    /**
     * Opens the servant editor on the servant that servidorDao holds as selected, as set by
     * editServidorLinkActionPerformed.
     */
    private void openServidorDialog() {

        JDialog dialog = new JDialog(super.getDialog(), "Servidor ou Pensionista - Sagres 2011", true);
        Servidor s = servidorDao.getSelected();
        showDialog(new CadServidor(dialog, s, this), dialog, getClass());
    }

    /**
     * Puts the panel into the given dialog, disposes the dialog on close, appends
     * MainFrame.VERSION to its title, packs it and centers it on screen. Every dialog built here
     * is modal, so setVisible blocks until the user closes it, and only then does the dialog come
     * back to the caller.
     */
    public static JDialog showDialog(JPanel content, JDialog parent, Class c) {
        parent.setContentPane(content);
        parent.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        parent.setTitle(parent.getTitle() + " v." + MainFrame.VERSION);
        parent.pack();

        parent.setLocationRelativeTo(null);
        parent.setVisible(true);
        return parent;
    }

    /**
     * Sets preferred widths by view column index while the Id column is still present. It then
     * gives every column the same MergeCellRenderer, looping up to the model's column count, which
     * equals the view's count only at this point.
     */
    private void configureTable() {
        // Width 0 is only a preference for the Id column; the constructor removes the column from
        // view right after.
        servidorTable.getColumnModel().getColumn(0).setPreferredWidth(0);
        servidorTable.getColumnModel().getColumn(1).setPreferredWidth(100);
        servidorTable.getColumnModel().getColumn(2).setPreferredWidth(5);
        servidorTable.getColumnModel().getColumn(3).setPreferredWidth(5);
        servidorTable.getColumnModel().getColumn(4).setPreferredWidth(5);
        servidorTable.getColumnModel().getColumn(4).setPreferredWidth(5);

        MergeCellRenderer mesclar = new MergeCellRenderer();
        for (int i = 0; i < servidorTable.getModel().getColumnCount(); i++) {
            servidorTable.getColumnModel().getColumn(i).setCellRenderer(mesclar);
        }
    }


    /**
     * Keeps selectedServidorId and servidorDao's selected servant consistent with the master
     * table's selection.
     */
    public void addSelectionListener() {
        ListSelectionModel rowSM = servidorTable.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                //Ignore extra messages.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                if (lsm.isSelectionEmpty()) {
                } //no rows are selected
                else {
                    // setAlterado comes from BaseDialog. Picking another servant resets it to
                    // false.
                    ServidorPanel.this.setAlterado(false);
                    updateSelectedServidorId();
                    // Reads the matricula from view column 1, which holds the matricula only
                    // because the Id column was removed from the view.
                    String matricula = ((String) servidorTable.getValueAt(servidorTable.getSelectedRow(), 1));
                    // Clears the DAO's selected servant when its matricula is null or differs from
                    // the newly selected row's. For example, a DAO holding matricula "100" is
                    // cleared when row "200" is picked. With no DAO selection, nothing changes.
                    if (servidorDao.getSelected() != null && (servidorDao.getSelected().getMatricula() == null || servidorDao.getSelected().getMatricula() != null && !servidorDao.getSelected().getMatricula().equals(matricula))) {
                        servidorDao.setSelected(null);
                    }

                }
            }
        });
    }

    /**
     * Reruns servidoresQuery, merges each result into the entity manager, and replaces the
     * contents of the bound list in place, then clears the table selection.
     */
    public void refreshServidores() {
        // Begins a transaction only if none is active, because beginning one while another is
        // active makes JPA throw.
        if (!servidorDao.getEntityManager().getTransaction().isActive()) {
            servidorDao.getEntityManager().getTransaction().begin();
        }
        List<Servidor> merged = new ArrayList<Servidor>(servidores.size());
        List<Servidor> data = (List) servidorDao.executeQuery(servidoresQuery);
        for (Servidor d : data) {
            // merge returns the managed instance for each row, and that instance, not the query
            // result, goes into the table list.
            merged.add(servidorDao.getEntityManager().merge(d));
        }
        // Clearing and refilling the same observable list keeps the table binding attached.
        servidores.clear();
        servidores.addAll(merged);
        servidorTable.clearSelection();
    }

    @Override
    public void handle(Object row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**
     * Gives callers the master table, such as an editor that needs the current selection.
     */
    public JTable getServidorTable() {
        return servidorTable;
    }

    /**
     * Only forwards the reference month and year to BaseDialog. It builds no components, queries
     * or bindings; only the field initializers (DAOs, logger, audit log) run.
     */
    public ServidorPanel(int mesReferencia, int anoReferencia) {
        super(mesReferencia, anoReferencia);
    }

    // Variables declaration - do not modify
    private JButton closeButton;
    /**
     * Search criterion selector. Its item order (Nome, Matrícula, CPF) is the index that
     * searchFieldKeyReleased reads.
     */
    private JComboBox searchTypeCombo;
    private JXHyperlink editDependenteLink;
    private JXHyperlink editHistoricoFuncionalLink;
    private JXHyperlink editHistoricoPessoalLink;
    private JXHyperlink editServidorLink;
    private JXHyperlink novoDependenteLink;
    private JXHyperlink novoHistoricoFuncionalLink;
    private JXHyperlink novoHistoricoPessoalLink;
    private JXHyperlink novoServidorLink;
    private JLabel searchLabel;
    private JPanel dependentesPanel;
    private JPanel servidorPanel;
    private JPanel historicoFuncionalPanel;
    private JPanel historicoPessoalPanel;
    private JTextField searchField;
    /**
     * Starts as every dependent and is replaced by a per-servant list in
     * editDependenteLinkActionPerformed. No table is bound to it.
     */
    private List<Dependente> dependentes;
    private List<HistoricoFuncional> historicoFuncionalList;
    private List<HistoricoPessoal> historicoPessoalList;
    /**
     * The observable list behind servidorTable. Search and refresh change its contents but never
     * replace the list itself.
     */
    private List<Servidor> servidores;
    private JScrollPane servidorScroll;
    private JScrollPane historicoFuncionalScroll;
    private JScrollPane historicoPessoalScroll;
    private JScrollPane dependentesScroll;
    private JTable servidorTable;
    private JTable dependentesTable;
    private JTable historicoFuncionalTable;
    private JTable historicoPessoalTable;
    /**
     * Created at startup and run once. Later loads go through the DAO's listByServidor instead.
     */
    private Query dependentesQuery;
    private Query historicoFuncionalQuery;
    private Query historicoPessoalQuery;
    /**
     * Kept so that refreshServidores can rerun the same ordered query.
     */
    private Query servidoresQuery;
    /**
     * Holds every binding created in initComponents and binds the ones still unbound in a single
     * call.
     */
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration

}
