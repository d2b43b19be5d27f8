/*
 * Swing screen for maintaining payroll sheets (FolhaPagamento): it loads every sheet plus the
 * lookup lists of sheet types, positions, servants and funding sources through the dao's
 * EntityManager. It binds them with Beans Binding to a sortable table and to edit fields that
 * follow the selected row. The constructor begins a transaction. Novo and Remover hand entities to
 * dao.persistir and dao.remover and only flag the screen as changed. Salvar clears emptied fields,
 * runs dao.validar and dao.salvar, then closes the screen and asks the controller to reopen it. A
 * single inner dispatcher routes every listener event to the handler methods, and searches refill
 * the bound observable lists in place so the widgets update.
 */
package br.gov.pe.tce.sagres.gui.cadastros;

import br.gov.pe.tce.sagres.entity.Cargo;
import br.gov.pe.tce.sagres.entity.FolhaPagamento;
import br.gov.pe.tce.sagres.entity.Servidor;
import br.gov.pe.tce.sagres.entity.TipoFolha;
import br.gov.pe.tce.sagres.entity.TipoFonteRecurso;
import br.gov.pe.tce.sagres.gui.MainFrame;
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
import java.util.ArrayList;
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
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.swingbinding.JComboBoxBinding;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * Dialog body built on BaseDialog, which receives the reference month and year in the constructor
 * and the hosting dialog and dao in configurar; the podeProsseguir, fechar and setAlterado calls
 * below come from that base.
 */
public class FolhaPagamentoCadastro extends BaseDialog {

    /**
     * Single dao for the whole screen: its EntityManager runs every query here, and its current
     * entity is what persistir, remover, validar and salvar work on, so setEntidade is called
     * before each of those.
     */
    private br.gov.pe.tce.sagres.dao.FolhaPagamentoDao dao = new br.gov.pe.tce.sagres.dao.FolhaPagamentoDao();
    private Logger logger = Logger.getLogger(FolhaPagamentoCadastro.class);
    /**
     * Built once when the screen is created, with the managing unit's description, or null when
     * MainFrame.unidadeGestora is not set.
     */
    private AuditLog errorLog = new AuditLog(MainFrame.unidadeGestora == null ? null : MainFrame.unidadeGestora.getDescricao());

    /**
     * Static handle to the screen most recently constructed; set in the constructor and cleared
     * only when Fechar is allowed to close.
     */
    public static FolhaPagamentoCadastro instance = null;
    /**
     * Set true by Novo and back to false by any mouse click on the table.
     */
    public boolean inserting = false;
    /**
     * Starts null; Atualizar, and so every Salvar outcome, calls controller.abrirCadastroFolha, so
     * the opener must assign it before those buttons are used.
     */
    public MainFrame controller = null;


    private JButton buscarButton;
    private JButton atualizarButton;
    private JButton novoButton;
    private JButton removerButton;

    private JButton fecharButton;
    private JButton salvarButton;
    /**
     * Search criterion for searchField; its item order (Nome, Matrícula, CPF) matches the indexes
     * 0, 1 and 2 tested in searchFieldKeyReleased.
     */
    private JComboBox filtroCombo;
    private JComboBox cargoCombo;

    private JComboBox fonteRecursoCombo;
    private JComboBox servidorCombo;
    private JComboBox tipoFolhaCombo;
    private JLabel buscarLabel;
    private JLabel cpfLabel;

    private JLabel cargoLabel;
    private JLabel cargaHorariaLabel;
    private JLabel fonteRecursoLabel;
    private JLabel matriculaLabel;
    private JLabel mesAnoLabel;
    private JLabel servidorLabel;
    private JLabel nomeLabel;
    private JLabel remuneracaoLiquidaLabel;
    private JLabel remuneracaoTotalLabel;
    private JLabel tipoFolhaLabel;
    private JLabel vencimentoBaseLabel;
    private JLabel barraLabel;
    private JPanel dadosFolhaPanel;
    private JPanel lotacaoPanel;
    private JPanel filtroPanel;


    /**
     * Year and month of the selected sheet, bound to anoFolha and mesFolha and shown as month /
     * year in the layout.
     */
    private JTextField anoField;
    private JTextField searchField;
    private JTextField cpfField;
    private JTextField cargaHorariaField;
    private JTextField matriculaField;
    /**
     * Read-only red status line that tells the user what to do after Novo, Remover or Salvar.
     */
    private JTextField mensagemField;
    private JTextField mesField;
    private JTextField nomeField;
    /**
     * The three money fields edit the entity's formatted String properties, not the numeric ones,
     * and Salvar nulls both forms when a field is left empty.
     */
    private JTextField remuneracaoLiquidaField;
    private JTextField remuneracaoTotalField;
    private JTextField vencimentoBaseField;

    /**
     * Observable lists that the table and combos are bound to; searches clear and refill these
     * same list objects, because replacing the reference would leave the bindings on the old list.
     */
    private List<Cargo> cargos;
    private List<FolhaPagamento> folhas;
    private List<Servidor> servidores;
    private List<TipoFolha> tiposFolha;
    private List<TipoFonteRecurso> fontesRecurso;


    private JScrollPane tableScroll;
    private JTable table;
    /**
     * Queries used only for the initial load in initComponents; later searches build their own
     * Query objects.
     */
    private Query cargoQuery;
    private Query folhaQuery;
    private Query servidorQuery;

    private Query tipoFolhaQuery;
    private Query fonteRecursoQuery;
    /**
     * Collects every binding so they can be activated together at the end of initComponents.
     */
    private BindingGroup bindings;


    /**
     * Cria o formulário de cadastro de folhas de pagamento.
     *
     * @param dialog janela que contém o formulário
     */
    public FolhaPagamentoCadastro(JDialog dialog) {
        // Reference month and year of the selected managing unit, narrowed to short; both are 0
        // when no unit is selected.
        super(MainFrame.unidadeGestora == null ? 0 : MainFrame.unidadeGestora.getMesReferencia().shortValue(),
                MainFrame.unidadeGestora == null ? 0 : MainFrame.unidadeGestora.getAnoReferencia().shortValue());
        // Outside design mode a transaction is begun before any list is loaded, so one is active
        // when Novo, Remover and Salvar later call the dao.
        if (!java.beans.Beans.isDesignTime()) {
            dao.getEntityManager().getTransaction().begin();
        }
        // Components and bindings must exist before configurar and configurarColunas run, since
        // the table's columns are created only when the table binding is bound.
        this.initComponents();
        instance = this;
        // Hands the hosting dialog and the dao to the base class.
        super.configurar(dialog, dao);

        // Runs after initComponents because it indexes columns 0 to 2 and walks every column of
        // the bound table.
        this.configurarColunas();
        inicializar();
        // Completes the base class setup once every component and binding is ready.
        finalizarInicializacao();
    }


    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        bindings = new BindingGroup();

        // Initial load takes all sheets with no ordering; searches from searchField instead order
        // by servant name.
        folhaQuery = java.beans.Beans.isDesignTime() ? null : dao.getEntityManager().createQuery("SELECT fp FROM FolhaPagamento fp ");


        // Wrapping the result in an observable list makes adds, removes and clears visible to the
        // table binding; in design mode an empty list stands in so the form can be drawn without a
        // database.
        folhas = java.beans.Beans.isDesignTime() ? java.util.Collections.<FolhaPagamento>emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(folhaQuery.getResultList());
        // Sheet types sorted by number and positions sorted by name, each loaded the same way as
        // the sheets for their combos.
        tipoFolhaQuery = java.beans.Beans.isDesignTime() ? null : dao.getEntityManager().createQuery("Select tf from TipoFolha tf order by tf.numero");
        tiposFolha = java.beans.Beans.isDesignTime() ? java.util.Collections.<TipoFolha>emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(tipoFolhaQuery.getResultList());


        cargoQuery = java.beans.Beans.isDesignTime() ? null : dao.getEntityManager().createQuery("Select c from Cargo c order by c.nome");
        cargos = java.beans.Beans.isDesignTime() ? java.util.Collections.<Cargo>emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(cargoQuery.getResultList());


        // Servants sorted by name; buscarButtonActionPerformed later replaces this list's contents
        // with a filtered set.
        servidorQuery = java.beans.Beans.isDesignTime() ? null : dao.getEntityManager().createQuery("Select s from Servidor s order by s.nome");
        servidores = java.beans.Beans.isDesignTime() ? java.util.Collections.<Servidor>emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(servidorQuery.getResultList());

        // Funding sources sorted by number for fonteRecursoCombo.
        fonteRecursoQuery = java.beans.Beans.isDesignTime() ? null : dao.getEntityManager().createQuery("Select tfr from TipoFonteRecurso tfr order by tfr.numero");
        fontesRecurso = java.beans.Beans.isDesignTime() ? java.util.Collections.<TipoFonteRecurso>emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(fonteRecursoQuery.getResultList());

        tableScroll = new JScrollPane();
        table = new JTable();


        salvarButton = new JButton();
        atualizarButton = new JButton();
        novoButton = new JButton();
        removerButton = new JButton();
        fecharButton = new JButton();
        dadosFolhaPanel = new JPanel();
        servidorLabel = new JLabel();
        servidorCombo = new JComboBox();
        cargoLabel = new JLabel();
        cargoCombo = new JComboBox();
        cargaHorariaLabel = new JLabel();
        cargaHorariaField = new JTextField();
        lotacaoPanel = new JPanel();
        tipoFolhaLabel = new JLabel();
        tipoFolhaCombo = new JComboBox();
        mesAnoLabel = new JLabel();
        barraLabel = new JLabel();
        vencimentoBaseLabel = new JLabel();
        remuneracaoTotalLabel = new JLabel();
        remuneracaoLiquidaLabel = new JLabel();
        vencimentoBaseField = new JTextField();
        remuneracaoTotalField = new JTextField();
        remuneracaoLiquidaField = new JTextField();
        anoField = new JTextField();
        mesField = new JTextField();
        fonteRecursoLabel = new JLabel();
        fonteRecursoCombo = new JComboBox();
        mensagemField = new JTextField();
        buscarLabel = new JLabel();
        filtroCombo = new JComboBox();
        searchField = new JTextField();
        filtroPanel = new JPanel();
        nomeField = new JTextField();
        nomeLabel = new JLabel();
        cpfLabel = new JLabel();
        cpfField = new JTextField();
        matriculaField = new JTextField();
        matriculaLabel = new JLabel();
        buscarButton = new JButton();

        // One dispatcher instance is registered on every component below and forwards each event
        // by source.
        ComponentEventDispatcher dispatcher = new ComponentEventDispatcher();


        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // With the row sorter the visible row order can differ from the order of folhas, which is
        // why the handlers convert between view and model indexes before touching the list.
        table.setAutoCreateRowSorter(true);
        table.getTableHeader().setReorderingAllowed(false);
        // Each element of folhas becomes one row, and the columns get indexes 0 to 7 in the order
        // they are added: Tipo, Mês/Ano, Matrícula, Nome, CPF, then the three money columns.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, this.folhas, this.table);
        JTableBinding.ColumnBinding tfDataBinding = jTableBinding.addColumnBinding(ELProperty.create("${tipoFolha.descricao}"));
        tfDataBinding.setColumnName("Tipo");
        tfDataBinding.setColumnClass(String.class);
        tfDataBinding.setEditable(false);
        // Template expression joining two properties, so month 3 and year 2020 are shown as
        // 3/2020.
        JTableBinding.ColumnBinding jColumnBinding1 = jTableBinding.addColumnBinding(ELProperty.create("${mesFolha}/${anoFolha}"));
        jColumnBinding1.setColumnName("Mês/Ano");
        jColumnBinding1.setEditable(false);

        JTableBinding.ColumnBinding jColumnBinding3 = jTableBinding.addColumnBinding(ELProperty.create("${servidor.matricula}"));
        jColumnBinding3.setColumnName("Matrícula");
        jColumnBinding3.setEditable(false);

        // Nome is the one column not given setEditable(false), so its editability follows the
        // binding's default.
        JTableBinding.ColumnBinding jColumnBinding4 = jTableBinding.addColumnBinding(ELProperty.create("${servidor.nome}"));
        jColumnBinding4.setColumnName("Nome");
        jColumnBinding4.setColumnClass(String.class);

        JTableBinding.ColumnBinding jColumnBinding6 = jTableBinding.addColumnBinding(ELProperty.create("${servidor.cpf}"));
        jColumnBinding6.setColumnName("CPF");
        jColumnBinding6.setColumnClass(String.class);
        jColumnBinding6.setEditable(false);
        // The money columns show the entity's pre-formatted strings rather than the numeric
        // values.
        JTableBinding.ColumnBinding jColumnBinding7 = jTableBinding.addColumnBinding(ELProperty.create("${vencimentoBaseFormatado}"));

        jColumnBinding7.setColumnName("Vencimento Básico");
        jColumnBinding7.setColumnClass(String.class);
        jColumnBinding7.setEditable(false);
        JTableBinding.ColumnBinding jColumnBinding8 = jTableBinding.addColumnBinding(ELProperty.create("${remuneracaoTotalFormatada}"));

        jColumnBinding8.setColumnName("Remuneração Total");
        jColumnBinding8.setColumnClass(String.class);
        jColumnBinding8.setEditable(false);
        JTableBinding.ColumnBinding jColumnBinding9 = jTableBinding.addColumnBinding(ELProperty.create("${remuneracaoLiquidaFormatada}"));

        jColumnBinding9.setColumnName("Remuneração Líquida");
        jColumnBinding9.setColumnClass(String.class);
        jColumnBinding9.setEditable(false);
        bindings.addBinding(jTableBinding);
        // Bound ahead of the group so the column model already holds the eight columns when the
        // widths below are set.
        jTableBinding.bind();
        table.addMouseListener(dispatcher);
        // Single selection keeps getSelectedRow meaningful for Remover and Salvar, which act on
        // exactly one sheet.
        table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tableScroll.setViewportView(table);
        // Column 3 (Nome) keeps its default width; configurarColunas later resets the widths of
        // columns 0 to 2.
        table.getColumnModel().getColumn(0).setPreferredWidth(50);

        table.getColumnModel().getColumn(1).setPreferredWidth(40);
        table.getColumnModel().getColumn(2).setPreferredWidth(50);
        table.getColumnModel().getColumn(4).setPreferredWidth(50);
        table.getColumnModel().getColumn(5).setPreferredWidth(60);
        table.getColumnModel().getColumn(6).setPreferredWidth(60);
        table.getColumnModel().getColumn(7).setPreferredWidth(60);
        salvarButton.setIcon(new ImageIcon(getClass().getResource("/img/salvar.png"))); // NOI18N
        // Each mnemonic uses the function key named in the button's label.
        salvarButton.setMnemonic(KeyEvent.VK_F12);
        salvarButton.setText("<html>Salvar- <u>F12</u></html>");
        salvarButton.addActionListener(dispatcher);

        atualizarButton.setIcon(new ImageIcon(getClass().getResource("/img/atualizar.png"))); // NOI18N
        atualizarButton.setMnemonic(KeyEvent.VK_F5);
        atualizarButton.setText("<html>Atualizar - <u>F5</u></html>");
        atualizarButton.addActionListener(dispatcher);

        novoButton.setIcon(new ImageIcon(getClass().getResource("/img/novo.png"))); // NOI18N
        novoButton.setMnemonic(KeyEvent.VK_F7);
        novoButton.setText("<html>Novo - <u>F7</u></html>");
        novoButton.addActionListener(dispatcher);

        removerButton.setIcon(new ImageIcon(getClass().getResource("/img/remover.png"))); // NOI18N
        // Remover has no mnemonic; its enabled state comes from the binding below.
        removerButton.setText("Remover");

        // Read-only binding: Remover is enabled only while a row is selected, so its handler
        // always finds a selection.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, table, ELProperty.create("${selectedElement != null}"), removerButton, BeanProperty.create("enabled"));
        bindings.addBinding(binding);

        removerButton.addActionListener(dispatcher);

        fecharButton.setIcon(new ImageIcon(getClass().getResource("/img/sair.png"))); // NOI18N
        fecharButton.setMnemonic(KeyEvent.VK_F4);
        fecharButton.setText("<html>Fechar - <u>F4</u></html>");
        fecharButton.addActionListener(dispatcher);

        dadosFolhaPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), "Dados da Folha de Pagamento"));

        servidorLabel.setText("Servidor:");


        // The combo's items come from servidores, so a search that refills that list changes the
        // choices offered.
        JComboBoxBinding jComboBoxBinding = SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, this.servidores, servidorCombo);

        bindings.addBinding(jComboBoxBinding);
        // Two-way binding: picking a servant writes it into the selected sheet's servidor, and
        // selecting another row moves the combo to that sheet's servant.
        org.jdesktop.beansbinding.Binding jBinding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement.servidor}"), servidorCombo, BeanProperty.create("selectedItem"));
        bindings.addBinding(jBinding);

        // Same rule for every edit control below: it is enabled only while a table row is
        // selected, so edits always have a target entity.
        jBinding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement != null}"), servidorCombo, BeanProperty.create("enabled"));
        bindings.addBinding(jBinding);

        cargoLabel.setText("Cargo:");


        JComboBoxBinding jComboBoxBinding1 = SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, this.cargos, cargoCombo);

        bindings.addBinding(jComboBoxBinding1);
        // Position combo follows and writes the selected sheet's cargo, like the servant combo.
        org.jdesktop.beansbinding.Binding jBinding5 = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement.cargo}"), cargoCombo, BeanProperty.create("selectedItem"));
        bindings.addBinding(jBinding5);

        jBinding5 = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement != null}"), cargoCombo, BeanProperty.create("enabled"));
        bindings.addBinding(jBinding5);

        cargaHorariaLabel.setText("Carga Horária Semanal:");

        // Weekly hours go through the binding's text conversion; Salvar turns an empty field into
        // a null cargaHoraria.
        org.jdesktop.beansbinding.Binding jBinding6 = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement.cargaHoraria}"), cargaHorariaField, BeanProperty.create("text"));
        bindings.addBinding(jBinding6);

        jBinding6 = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement != null}"), cargaHorariaField, BeanProperty.create("enabled"));
        bindings.addBinding(jBinding6);

        cargaHorariaField.addActionListener(dispatcher);

        lotacaoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), "Lotação"));

        tipoFolhaLabel.setText("Tipo Folha:");

        JComboBoxBinding jComboBoxBinding2 = SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, this.tiposFolha, tipoFolhaCombo);

        bindings.addBinding(jComboBoxBinding2);
        // Sheet type combo follows and writes the selected sheet's tipoFolha.
        org.jdesktop.beansbinding.Binding jBinding7 = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement.tipoFolha}"), tipoFolhaCombo, BeanProperty.create("selectedItem"));
        bindings.addBinding(jBinding7);

        jBinding7 = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement != null}"), tipoFolhaCombo, BeanProperty.create("enabled"));
        bindings.addBinding(jBinding7);

        tipoFolhaCombo.addActionListener(dispatcher);

        mesAnoLabel.setText("Mês/Ano:");

        barraLabel.setText("/");

        vencimentoBaseLabel.setText("Vencimento Base:");

        remuneracaoTotalLabel.setText("Remuneração Total:");

        remuneracaoLiquidaLabel.setText("Remuneração Líquida:");

        // Edits go to vencimentoBaseFormatado; how that string reaches the numeric vencimentoBase
        // is up to FolhaPagamento.
        org.jdesktop.beansbinding.Binding binding3 = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement.vencimentoBaseFormatado}"), vencimentoBaseField, BeanProperty.create("text"));
        bindings.addBinding(binding3);

        binding3 = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement != null}"), vencimentoBaseField, BeanProperty.create("enabled"));
        bindings.addBinding(binding3);

        vencimentoBaseField.addActionListener(dispatcher);

        // Total and net pay fields follow the same formatted-string pattern as base salary.
        binding3 = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement.remuneracaoTotalFormatada}"), remuneracaoTotalField, BeanProperty.create("text"));
        bindings.addBinding(binding3);

        binding3 = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement != null}"), remuneracaoTotalField, BeanProperty.create("enabled"));
        bindings.addBinding(binding3);

        remuneracaoTotalField.addActionListener(dispatcher);

        binding3 = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement.remuneracaoLiquidaFormatada}"), remuneracaoLiquidaField, BeanProperty.create("text"));
        bindings.addBinding(binding3);

        binding3 = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement != null}"), remuneracaoLiquidaField, BeanProperty.create("enabled"));
        bindings.addBinding(binding3);

        remuneracaoLiquidaField.addActionListener(dispatcher);
        // Year and month are edited as text; Salvar nulls them when left empty.
        binding3 = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement.anoFolha}"), anoField, BeanProperty.create("text"));
        bindings.addBinding(binding3);

        binding3 = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement != null}"), anoField, BeanProperty.create("enabled"));
        bindings.addBinding(binding3);
        binding3 = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement.mesFolha}"), mesField, BeanProperty.create("text"));
        bindings.addBinding(binding3);

        binding3 = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement != null}"), mesField, BeanProperty.create("enabled"));
        bindings.addBinding(binding3);

        // Two rows: sheet type with month / year on the right, then base salary, total pay and net
        // pay side by side.
        GroupLayout lotacaoPanelLayout = new GroupLayout(lotacaoPanel);
        lotacaoPanel.setLayout(lotacaoPanelLayout);

        lotacaoPanelLayout.setHorizontalGroup(
                lotacaoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(lotacaoPanelLayout.createSequentialGroup()

                                .addContainerGap()

                                .addGroup(lotacaoPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(vencimentoBaseLabel)
                                        .addComponent(tipoFolhaLabel))

                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)

                                .addGroup(lotacaoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(lotacaoPanelLayout.createSequentialGroup()
                                                .addComponent(tipoFolhaCombo, GroupLayout.PREFERRED_SIZE, 214, GroupLayout.PREFERRED_SIZE)

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 422, Short.MAX_VALUE)
                                                .addComponent(mesAnoLabel)

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(mesField, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(barraLabel)

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(anoField, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
                                                .addGap(40, 40, 40))

                                        .addGroup(lotacaoPanelLayout.createSequentialGroup()

                                                .addComponent(vencimentoBaseField, GroupLayout.PREFERRED_SIZE, 168, GroupLayout.PREFERRED_SIZE)
                                                .addGap(73, 73, 73)
                                                .addComponent(remuneracaoTotalLabel)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(remuneracaoTotalField, GroupLayout.PREFERRED_SIZE, 168, GroupLayout.PREFERRED_SIZE)

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 67, Short.MAX_VALUE)
                                                .addComponent(remuneracaoLiquidaLabel)

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(remuneracaoLiquidaField, GroupLayout.PREFERRED_SIZE, 168, GroupLayout.PREFERRED_SIZE)
                                        )
                                )
                                .addGap(26, 26, 26))

        );
        // Each row aligns on text baseline, with a stretchable gap of at least 11 between them.
        lotacaoPanelLayout.setVerticalGroup(
                lotacaoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(lotacaoPanelLayout.createSequentialGroup()

                                .addGroup(lotacaoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(tipoFolhaCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(tipoFolhaLabel)
                                        .addComponent(mesAnoLabel)
                                        .addComponent(barraLabel)
                                        .addComponent(anoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(mesField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))

                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 11, Short.MAX_VALUE)

                                .addGroup(lotacaoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(vencimentoBaseLabel)
                                        .addComponent(remuneracaoLiquidaLabel)
                                        .addComponent(remuneracaoTotalLabel)
                                        .addComponent(vencimentoBaseField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(remuneracaoTotalField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(remuneracaoLiquidaField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap()
                        )
        );

        // Funding source combo is wired like the other lookup combos: items from fontesRecurso,
        // selection two-way with the sheet's fonteRecurso.
        fonteRecursoLabel.setText("Fonte de Recurso:");
        JComboBoxBinding jComboBoxBinding3 = SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, this.fontesRecurso, fonteRecursoCombo);
        bindings.addBinding(jComboBoxBinding3);

        org.jdesktop.beansbinding.Binding jBinding8 = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement.fonteRecurso}"), fonteRecursoCombo, BeanProperty.create("selectedItem"));
        bindings.addBinding(jBinding8);

        jBinding8 = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement != null}"), fonteRecursoCombo, BeanProperty.create("enabled"));
        bindings.addBinding(jBinding8);
        // Servant and position combos span the width, the funding source shares its row with
        // weekly hours, and the lotacao panel sits underneath.
        GroupLayout dadosFolhaPanelLayout = new GroupLayout(dadosFolhaPanel);
        dadosFolhaPanel.setLayout(dadosFolhaPanelLayout);

        dadosFolhaPanelLayout.setHorizontalGroup(
                dadosFolhaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(dadosFolhaPanelLayout.createSequentialGroup()
                                .addContainerGap()

                                .addGroup(dadosFolhaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(dadosFolhaPanelLayout.createSequentialGroup()
                                                .addGroup(dadosFolhaPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addComponent(servidorLabel)
                                                        .addComponent(fonteRecursoLabel)
                                                        .addComponent(cargoLabel))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(dadosFolhaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)

                                                        .addGroup(GroupLayout.Alignment.TRAILING, dadosFolhaPanelLayout.createSequentialGroup()
                                                                .addComponent(fonteRecursoCombo, 0, 494, Short.MAX_VALUE)
                                                                .addGap(111, 111, 111)
                                                                .addComponent(cargaHorariaLabel)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(cargaHorariaField, GroupLayout.PREFERRED_SIZE, 149, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(23, 23, 23))
                                                        .addGroup(GroupLayout.Alignment.TRAILING, dadosFolhaPanelLayout.createSequentialGroup()
                                                                .addGroup(dadosFolhaPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                                        .addComponent(cargoCombo, GroupLayout.Alignment.LEADING, 0, 891, Short.MAX_VALUE)
                                                                        .addComponent(servidorCombo, 0, 891, Short.MAX_VALUE)

                                                                )
                                                                .addContainerGap()
                                                        )


                                                )
                                        )
                                        .addGroup(dadosFolhaPanelLayout.createSequentialGroup()
                                                .addComponent(lotacaoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addContainerGap())))
        );
        // Combos are fixed at 20 pixels high; the funding combo and the hours row sit in one
        // trailing-aligned group.
        dadosFolhaPanelLayout.setVerticalGroup(
                dadosFolhaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(dadosFolhaPanelLayout.createSequentialGroup()
                                .addGroup(dadosFolhaPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(servidorLabel)
                                        .addComponent(servidorCombo, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))

                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)

                                .addGroup(dadosFolhaPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(cargoCombo, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(cargoLabel))

                                .addGroup(dadosFolhaPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)

                                        .addGroup(dadosFolhaPanelLayout.createSequentialGroup()

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(dadosFolhaPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)

                                                        .addComponent(cargaHorariaField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(cargaHorariaLabel)
                                                        .addComponent(fonteRecursoLabel)))
                                        .addGroup(dadosFolhaPanelLayout.createSequentialGroup()
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(fonteRecursoCombo, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        )
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lotacaoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(11, 11, 11))
        );
        // Red read-only text makes the status line stand apart from the edit fields.
        mensagemField.setEditable(false);
        mensagemField.setForeground(new Color(255, 0, 0));
        buscarLabel.setText("Buscar:");
        // Position in this model matters: searchFieldKeyReleased picks the query by selected
        // index, not by item text.
        filtroCombo.setModel(new DefaultComboBoxModel(new String[]{"Nome", "Matrícula", "CPF"}));
        filtroCombo.addActionListener(dispatcher);

        // Filtering runs on key release, so every keystroke in searchField reruns the sheet query.
        searchField.addActionListener(dispatcher);
        searchField.addKeyListener(dispatcher);
        filtroPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), "Filtro de Servidor e Pensionista"));

        // The servant filter fields and the Buscar button follow the same selection-based enabled
        // rule as the edit fields.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement != null}"), nomeField, BeanProperty.create("enabled"));
        bindings.addBinding(binding);
        nomeField.addActionListener(dispatcher);
        nomeField.addKeyListener(dispatcher);
        nomeLabel.setText("Nome:");
        cpfLabel.setText("CPF:");

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement != null}"), cpfField, BeanProperty.create("enabled"));
        bindings.addBinding(binding);
        cpfField.addActionListener(dispatcher);
        cpfField.addKeyListener(dispatcher);
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement != null}"), matriculaField, BeanProperty.create("enabled"));
        bindings.addBinding(binding);
        matriculaField.addActionListener(dispatcher);
        matriculaField.addKeyListener(dispatcher);
        matriculaLabel.setText("Matrícula:");
        buscarButton.setText("Buscar");

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, table, ELProperty.create("${selectedElement != null}"), buscarButton, BeanProperty.create("enabled"));
        bindings.addBinding(binding);

        buscarButton.addActionListener(dispatcher);
        // CPF, matrícula and the Buscar button share one row under a full-width name field.
        GroupLayout filtroPanelLayout = new GroupLayout(filtroPanel);
        filtroPanel.setLayout(filtroPanelLayout);

        filtroPanelLayout.setHorizontalGroup(
                filtroPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(filtroPanelLayout.createSequentialGroup()
                                .addContainerGap()

                                .addGroup(filtroPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(filtroPanelLayout.createSequentialGroup()
                                                .addGap(8, 8, 8)
                                                .addComponent(cpfLabel)

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(cpfField, GroupLayout.PREFERRED_SIZE, 184, GroupLayout.PREFERRED_SIZE)
                                                .addGap(139, 139, 139)
                                                .addComponent(matriculaLabel)

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(matriculaField, GroupLayout.PREFERRED_SIZE, 184, GroupLayout.PREFERRED_SIZE)

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 332, Short.MAX_VALUE)
                                                .addComponent(buscarButton))
                                        .addGroup(filtroPanelLayout.createSequentialGroup()
                                                .addComponent(nomeLabel)

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(nomeField, GroupLayout.DEFAULT_SIZE, 955, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        filtroPanelLayout.setVerticalGroup(
                filtroPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(filtroPanelLayout.createSequentialGroup()

                                .addGroup(filtroPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(nomeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(nomeLabel))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(filtroPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(filtroPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(cpfField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(cpfLabel))
                                        .addGroup(filtroPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(matriculaField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(matriculaLabel)
                                                .addComponent(buscarButton)))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Top to bottom: table (132 pixels high), status line, search row, servant filter, sheet
        // data panel, button row.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()

                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(dadosFolhaPanel, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(tableScroll, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 1020, Short.MAX_VALUE)
                                        .addComponent(mensagemField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 1020, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(buscarLabel)

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(filtroCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(searchField, GroupLayout.DEFAULT_SIZE, 906, Short.MAX_VALUE))
                                        .addComponent(filtroPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(novoButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(removerButton)

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(atualizarButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(salvarButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(fecharButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap()));

        // The four action buttons share one width; Fechar keeps its own.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{atualizarButton, novoButton, removerButton, salvarButton});
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()

                                .addComponent(tableScroll, GroupLayout.PREFERRED_SIZE, 132, GroupLayout.PREFERRED_SIZE)

                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(mensagemField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)

                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(buscarLabel)
                                        .addComponent(filtroCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))

                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(filtroPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)

                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(dadosFolhaPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)

                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(salvarButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(atualizarButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removerButton)
                                        .addComponent(novoButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(fecharButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Activates the bindings gathered in the group, now that every bound component exists.
        bindings.bind();

    }

    /**
     * Single listener for action, key and mouse events: it compares the event source by identity
     * against each field and forwards to the matching handler, and ignores any other source.
     */
    private class ComponentEventDispatcher implements ActionListener, KeyListener, MouseListener {
        /*
         * Creates a new instance of ComponentEventDispatcher
         */
        ComponentEventDispatcher() {
        }

        /**
         * Each branch matches one registered component, so at most one handler runs per event.
         */
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == salvarButton) {
                FolhaPagamentoCadastro.this.salvarActionPerformed(evt);
            } else if (evt.getSource() == atualizarButton) {
                FolhaPagamentoCadastro.this.atualizarActionPerformed(evt);
            } else if (evt.getSource() == novoButton) {
                FolhaPagamentoCadastro.this.novoActionPerformed(evt);
            } else if (evt.getSource() == removerButton) {
                FolhaPagamentoCadastro.this.removerActionPerformed(evt);
            } else if (evt.getSource() == fecharButton) {
                FolhaPagamentoCadastro.this.fecharActionPerformed(evt);
            } else if (evt.getSource() == cargaHorariaField) {
                FolhaPagamentoCadastro.this.cargaHorariaFieldActionPerformed(evt);
            } else if (evt.getSource() == tipoFolhaCombo) {
                FolhaPagamentoCadastro.this.tipoFolhaComboActionPerformed(evt);
            } else if (evt.getSource() == vencimentoBaseField) {
                FolhaPagamentoCadastro.this.vencimentoBaseFieldActionPerformed(evt);
            } else if (evt.getSource() == remuneracaoTotalField) {
                FolhaPagamentoCadastro.this.remuneracaoTotalFieldActionPerformed(evt);
            } else if (evt.getSource() == remuneracaoLiquidaField) {
                FolhaPagamentoCadastro.this.remuneracaoLiquidaFieldActionPerformed(evt);
            } else if (evt.getSource() == filtroCombo) {
                FolhaPagamentoCadastro.this.filtroComboActionPerformed(evt);
            } else if (evt.getSource() == searchField) {
                FolhaPagamentoCadastro.this.searchFieldActionPerformed(evt);
            } else if (evt.getSource() == nomeField) {
                FolhaPagamentoCadastro.this.nomeFieldActionPerformed(evt);
            } else if (evt.getSource() == cpfField) {
                FolhaPagamentoCadastro.this.cpfFieldActionPerformed(evt);
            } else if (evt.getSource() == matriculaField) {
                FolhaPagamentoCadastro.this.matriculaFieldActionPerformed(evt);
            } else if (evt.getSource() == buscarButton) {
                FolhaPagamentoCadastro.this.buscarButtonActionPerformed(evt);
            }
        }

        /**
         * Key presses and typed keys are ignored; filtering waits for release, when the text field
         * already holds the new character.
         */
        public void keyPressed(java.awt.event.KeyEvent evt) {
        }

        /**
         * Only the four text fields with key listeners are matched here.
         */
        public void keyReleased(java.awt.event.KeyEvent evt) {
            if (evt.getSource() == searchField) {
                FolhaPagamentoCadastro.this.searchFieldKeyReleased(evt);
            } else if (evt.getSource() == nomeField) {
                FolhaPagamentoCadastro.this.nomeFieldKeyReleased(evt);
            } else if (evt.getSource() == cpfField) {
                FolhaPagamentoCadastro.this.cpfFieldKeyReleased(evt);
            } else if (evt.getSource() == matriculaField) {
                FolhaPagamentoCadastro.this.matriculaFieldKeyReleased(evt);
            }
        }

        public void keyTyped(java.awt.event.KeyEvent evt) {
        }

        /**
         * Only the table's clicks are forwarded; enter, exit, press and release do nothing.
         */
        public void mouseClicked(MouseEvent evt) {
            if (evt.getSource() == table) {
                FolhaPagamentoCadastro.this.tableMouseClicked(evt);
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
     * Ação referente ao botão 'Atualizar'.
     * Descarta as alterações pendentes, fecha a tela e a reabre pelo controlador.
     *
     * @param evt
     */
    private void atualizarActionPerformed(java.awt.event.ActionEvent evt) {
        // If the base class check refuses, the screen stays open and nothing is reloaded.
        if (!super.podeProsseguir()) {
            return;
        }
        // Reloading is done by closing this screen and asking the controller to open the sheet
        // screen again, not by re-querying in place.
        super.fechar();
        controller.abrirCadastroFolha();
    }

    /**
     * Ação referente ao botão 'Remover'.
     * Deleta o elemento da lista e passa as modificações para o banco de dados, apenas se o usuário clicar posteriormente no botão 'Salvar'.
     *
     * @param event
     */
    private void removerActionPerformed(java.awt.event.ActionEvent event) {
        if (!super.podeProsseguir()) {
            return;
        }
        // The selected view row is converted to a model index because of the row sorter; the
        // Remover binding guarantees a selection exists here.
        FolhaPagamento pagamento = folhas.get(table.convertRowIndexToModel(table.getSelectedRow()));
        // remover acts on the dao's current entity, so the entity is set first.
        dao.setEntidade(pagamento);
        dao.remover();
        // Removing the row also clears the table selection, which is why Salvar falls back to
        // dao.getEntidade() when no row is selected.
        folhas.remove(pagamento);
        // Marks pending work; Salvar resets the flag whether it succeeds or fails.
        super.setAlterado(true);
        mensagemField.setText("Clique em 'Salvar' para efetivar a exclusão, ou clique em 'Atualizar' para cancelar.");
    }


    /**
     * Ação referente ao botão 'Novo'. Insere um novo elemento na lista. Cria uma nova entidade para ser preenchida pelo usuário, e a passa para o banco de dados, apenas se o usuário clicar posteriormente no botão 'Salvar'
     */

    private void novoActionPerformed(java.awt.event.ActionEvent event) {
        if (!podeProsseguir()) {
            return;
        }
        this.inserting = true;
        // A blank entity is handed to persistir before the user fills anything; validation happens
        // only in Salvar.
        dao.setEntidade(new FolhaPagamento());
        dao.persistir();
        // Appended at the end of the model, so its model index is folhas.size() - 1.
        folhas.add(dao.getEntidade());
        // With a sort active the new row may not be shown last: for example, with ten sheets the
        // new one is model row 10 but can appear at another view row, so the converted index is
        // the one selected.
        int i = table.convertRowIndexToView(folhas.size() - 1);
        // Selecting the new row points every bound field at the blank entity and enables them for
        // editing.
        table.setRowSelectionInterval(i, i);
        table.scrollRectToVisible(table.getCellRect(i, 0, true));
        super.setAlterado(true);
        mensagemField.setText("Preencha os campos e clique em 'Salvar'. Para cancelar, clique em 'Atualizar'.");

    }

    /**
     * Ação referente ao botão 'Salvar'. Valida a folha selecionada e efetiva as alterações no banco de dados.
     *
     * @param event
     */
    private void salvarActionPerformed(java.awt.event.ActionEvent event) {

        try {
            // sem linha selecionada (após 'Remover'), salva a folha atual do dao
            FolhaPagamento pagamento = table.getSelectedRow() == -1 ? dao.getEntidade() : folhas.get(table.convertRowIndexToModel(table.getSelectedRow()));
            dao.setEntidade(pagamento);

            // Text fields return an empty string, not null, when cleared; both the numeric and
            // formatted values are reset so the entity holds null when validar runs.
            if (vencimentoBaseField.getText().equals("")) {
                dao.getEntidade().setVencimentoBase(null);
                dao.getEntidade().setVencimentoBaseFormatado("");

            }
            if (remuneracaoLiquidaField.getText().equals("")) {

                dao.getEntidade().setRemuneracaoLiquida(null);
                dao.getEntidade().setRemuneracaoLiquidaFormatada("");
            }
            if (remuneracaoTotalField.getText().equals("")) {

                dao.getEntidade().setRemuneracaoTotal(null);
                dao.getEntidade().setRemuneracaoTotalFormatada("");

            }
            // Year, month and hours are nulled when empty, so a cleared field reaches the entity
            // as null whatever value the binding last wrote.
            if (anoField.getText() == null || anoField.getText().equals("")) {
                dao.getEntidade().setAnoFolha(null);
            }


            if (mesField.getText() == null || mesField.getText().equals("")) {
                dao.getEntidade().setMesFolha(null);
            }


            if (cargaHorariaField.getText() == null || cargaHorariaField.getText().equals("")) {
                dao.getEntidade().setCargaHoraria(null);
            }

            // validar returns null when the sheet is acceptable, otherwise a message; on a message
            // the save stops, and the pending changes and the changed flag are kept.
            String erro = dao.validar();
            if (erro != null) {
                JOptionPane.showMessageDialog(this, erro, "Dados incorretos", JOptionPane.ERROR_MESSAGE);

                return;
            }
            this.dao.salvar();

            // The flag is cleared before the reload so the podeProsseguir check inside
            // atualizarActionPerformed is reached with nothing pending.
            super.setAlterado(false);
            // The handler ignores its event, so null is passed.
            atualizarActionPerformed(null);
            mensagemField.setText("Transação concluída com sucesso.");
        } catch (RollbackException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Atenção! Você está duplicando um registro já cadastrado.", "Duplicação não permitida...", JOptionPane.ERROR_MESSAGE);
            this.logger.error(this.getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            errorLog.registrarErro(this.getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            // After a rollback JPA detaches the managed entities, so the list is merged back into
            // a new transaction before the screen reloads.
            mesclarFolhas();
            super.setAlterado(false);
            atualizarActionPerformed(null);
            mensagemField.setText("Não foi possível efetivar operação.");
        } catch (PersistenceException e) {
            e.printStackTrace();

            // The duplicate warning is shown only when the cause's class is exactly Hibernate's
            // ConstraintViolationException, since equals is used rather than instanceof; other
            // failures only get the status line.
            if (e.getCause() != null && e.getCause().getClass().equals(org.hibernate.exception.ConstraintViolationException.class)) {
                JOptionPane.showMessageDialog(this, "Atenção! Você está duplicando um registro já cadastrado.", "Duplicação não permitida...", JOptionPane.ERROR_MESSAGE);
            }
            // Every failure path clears the changed flag and reloads, so the edits of a failed
            // save are not kept on screen.
            super.setAlterado(false);
            atualizarActionPerformed(null);
            this.logger.error(this.getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            errorLog.registrarErro(this.getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            mensagemField.setText("Não foi possível efetivar operação.");
        } catch (Exception e) {
            e.printStackTrace();
            super.setAlterado(false);
            atualizarActionPerformed(null);
            this.logger.error(this.getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            errorLog.registrarErro(this.getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            mensagemField.setText("Não foi possível efetivar operação.");

        }
    }

    /**
     * Ação referente ao botão 'Fechar'.
     * Libera a instância aberta e fecha a tela, se a verificação da tela base permitir.
     *
     * @param evt
     */

    private void fecharActionPerformed(ActionEvent evt) {
        // The static instance is cleared only when the base class allows the close; otherwise the
        // screen stays open and registered.
        if (super.podeProsseguir()) {
            instance = null;
            super.fechar();
        }
    }

    /**
     * Filtra as folhas pelo campo de busca, conforme o critério escolhido no combo.
     */
    private void searchFieldKeyReleased(KeyEvent event) {
        // An empty condicao means no where clause, so blank text reloads every sheet. Example:
        // criterion Nome and text ana give where fp.servidor.nome like :filtro with %ana%;
        // criterion CPF with 123 gives the prefix pattern 123%.
        String condicao = "";
        String filtro = null;
        // The emptiness test trims the text, but the pattern is built from the untrimmed text.
        if (!searchField.getText().trim().equals("")) {
            if (filtroCombo.getSelectedIndex() == 0) {
                condicao = "where fp.servidor.nome like :filtro ";
                filtro = "%" + searchField.getText() + "%";
            } else if (filtroCombo.getSelectedIndex() == 1) {
                condicao = "where fp.servidor.matricula like :filtro ";
                filtro = "%" + searchField.getText() + "%";
            } else if (filtroCombo.getSelectedIndex() == 2) {
                condicao = "where fp.servidor.cpf like :filtro ";
                filtro = searchField.getText() + "%";
            }
        }
        // The typed text enters only through the :filtro parameter; the concatenated part is one
        // of the fixed conditions above.
        Query q = dao.getEntityManager().createQuery("SELECT fp FROM FolhaPagamento fp " + condicao + " order by fp.servidor.nome");
        // With no condition the query has no :filtro, and setting a parameter the query lacks
        // would throw IllegalArgumentException, hence the guard.
        if (filtro != null) {
            q.setParameter("filtro", filtro);
        }
        List resultList = q.getResultList();
        // The same observable list is refilled so the table binding redraws; the current selection
        // is lost.
        folhas.clear();
        folhas.addAll(resultList);
    }

    /**
     * Changing the criterion does not refilter by itself; the new criterion applies at the next
     * key release in searchField.
     */
    private void filtroComboActionPerformed(ActionEvent evt) {

    }

    /**
     * Enter in searchField adds nothing, since filtering already ran on each key release.
     */
    private void searchFieldActionPerformed(ActionEvent evt) {

    }

    /**
     * Choosing a sheet type needs no handler, because the selectedItem binding already writes it
     * into the selected sheet.
     */
    private void tipoFolhaComboActionPerformed(ActionEvent evt) {

    }

    /**
     * Enter in the hours field does nothing; the value reaches the entity through its binding.
     */
    private void cargaHorariaFieldActionPerformed(ActionEvent evt) {

    }

    /**
     * The servant filter fields act only through Buscar; their Enter and key release handlers have
     * empty bodies.
     */
    private void nomeFieldActionPerformed(ActionEvent evt) {

    }

    /**
     * Empty key handler for the name filter field.
     */
    private void nomeFieldKeyReleased(KeyEvent evt) {

    }

    /**
     * Empty Enter handler for the CPF filter field.
     */
    private void cpfFieldActionPerformed(ActionEvent evt) {

    }

    /**
     * Empty key handler for the CPF filter field.
     */
    private void cpfFieldKeyReleased(KeyEvent evt) {

    }

    /**
     * Empty Enter handler for the matrícula filter field.
     */
    private void matriculaFieldActionPerformed(ActionEvent evt) {

    }

    /**
     * Empty key handler for the matrícula filter field.
     */
    private void matriculaFieldKeyReleased(KeyEvent evt) {

    }

    /**
     * Filtra os servidores do combo; o último campo preenchido (nome, matrícula, CPF) prevalece.
     */
    private void buscarButtonActionPerformed(ActionEvent event) {
        // Checks run in the order nome, matrícula, CPF, and each non-empty field overwrites the
        // condition before it. Example: nome ana and CPF 123 both filled give only where s.cpf
        // like :filtro with 123%.
        String condicao = "";
        String filtro = null;
        if (!nomeField.getText().trim().equals("")) {
            condicao = "where s.nome like :filtro ";
            filtro = "%" + nomeField.getText() + "%";
        }
        if (!matriculaField.getText().trim().equals("")) {
            condicao = "where s.matricula like :filtro ";
            filtro = "%" + matriculaField.getText() + "%";
        }
        if (!cpfField.getText().trim().equals("")) {
            condicao = "where s.cpf like :filtro ";
            filtro = cpfField.getText() + "%";
        }
        // Only the servant combo's list is refreshed; the sheet table is left as it was.
        Query q = dao.getEntityManager().createQuery("SELECT s FROM Servidor s " + condicao + " order by s.nome");
        // Guarded like the sheet search, since the query has no :filtro when every field is blank.
        if (filtro != null) {
            q.setParameter("filtro", filtro);
        }
        List resultList = q.getResultList();
        // The same observable list is refilled so servidorCombo picks up the new choices.
        servidores.clear();

        servidores.addAll(resultList);


    }

    private void tableMouseClicked(MouseEvent evt) {
        // Any click on the table, even on the row Novo just added, resets the insert flag.
        this.inserting = false;
    }

    /**
     * The money fields act through their bindings alone; Enter in them does nothing.
     */
    private void vencimentoBaseFieldActionPerformed(ActionEvent evt) {

    }

    /**
     * Empty Enter handler for the total pay field.
     */
    private void remuneracaoTotalFieldActionPerformed(ActionEvent evt) {

    }

    /**
     * Empty Enter handler for the net pay field.
     */
    private void remuneracaoLiquidaFieldActionPerformed(ActionEvent evt) {

    }


    /**
     * Método inicial para configurar as colunas
     */
    private void configurarColunas() {


        // Overrides the widths of the first three columns set in initComponents, giving Tipo,
        // Mês/Ano and Matrícula 8, 50 and 6.
        table.getColumnModel().getColumn(0).setPreferredWidth(8);
        table.getColumnModel().getColumn(1).setPreferredWidth(50);
        table.getColumnModel().getColumn(2).setPreferredWidth(6);


        // One renderer instance is shared by every column.
        MergeCellRenderer mesclar = new MergeCellRenderer();


        // The model's column count can be used for the column model because column reordering is
        // off and no column is removed, so both hold the same eight columns.
        for (int i = 0; i < table.getModel().getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setCellRenderer(mesclar);
        }
    }

    /**
     * Ponto para configurar ações extras da tela; nesta tela não há nenhuma.
     */
    public void inicializar() {

    }

    /**
     * Reabre a transação e reanexa as folhas da lista ao contexto de persistência.
     */
    private void mesclarFolhas() {

        // The rollback that led here ended the earlier transaction, so a new one is begun for the
        // work that follows.
        dao.getEntityManager().getTransaction().begin();
        List<FolhaPagamento> merged = new ArrayList<>(folhas.size());
        for (FolhaPagamento folha : folhas) {
            // merge returns a managed instance and leaves its argument detached, so the returned
            // objects are collected and used instead of the originals.
            merged.add(dao.getEntityManager().merge(folha));
        }
        // The same observable list is refilled with the managed instances so the table and bound
        // fields point at them.
        folhas.clear();
        folhas.addAll(merged);
    }
}
