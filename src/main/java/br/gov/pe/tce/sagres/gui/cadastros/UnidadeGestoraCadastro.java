/*
 * Runs a dialog that lists the management units whose liberada flag is true, releases further
 * units from a key file, and removes them, all inside one open JPA transaction that Salvar
 * commits. Either constructor builds a UnidadeGestoraDao and starts that transaction (the first
 * skips it at design time). They then bind the observable list unidades to the table and wire the
 * buttons through one ActionHandler. The shared state is the DAO's current unit and the
 * instalacaoPendente flag. validarChave sets both, and save reads them to decide what to commit.
 * Every change to unidades is made in place so the table binding keeps tracking the same list.
 */
package br.gov.pe.tce.sagres.gui.cadastros;

import br.gov.pe.tce.sagres.dao.UnidadeGestoraDao;
import br.gov.pe.tce.sagres.entity.CodigoUGestora;
import br.gov.pe.tce.sagres.entity.VersaoBanco;
import br.gov.pe.tce.sagres.gui.LoginFrame;
import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pi.tce.sagres.chave.ChaveManager;
import br.gov.pi.tce.sagres.chave.IChave;
import br.gov.pi.tce.sagres.utils.AuditLog;
import br.gov.pi.tce.sagres.utils.BaseDialog;
import br.gov.pi.tce.sagres.utils.CadastroListener;
import br.gov.pi.tce.sagres.utils.ExtensionFileFilter;
import br.gov.pi.tce.sagres.utils.MergeCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.RollbackException;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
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
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

public class UnidadeGestoraCadastro extends BaseDialog {

    /**
     * Holds the EntityManager and a "current" unit. The validation, removal and save steps set
     * that unit, and the selection listener clears it when a row with another code is picked.
     */
    private UnidadeGestoraDao unidadeDao;
    private Logger logger = Logger.getLogger(UnidadeGestoraCadastro.class);
    private AuditLog errorReporter = new AuditLog("Cadastro de Unidade Gestora");
    private CadastroListener listener;
    /**
     * Only the first constructor assigns this. close and the frame's windowClosing listener set it
     * back to null.
     */
    public static UnidadeGestoraCadastro instance = null;
    /**
     * Only validarChave sets this, after a key has released a unit, so that the next save also
     * persists a VersaoBanco record. refresh, removeUnidade and addNew reset it so that a later
     * save does not add another one.
     */
    private boolean instalacaoPendente = Boolean.FALSE;
    // -------------- Variáveis de tela -------------- //
    private JLabel labelCodigo;
    private JButton btnBuscar;
    private JButton btnValidar;
    private JButton btnAtualizar;
    private JButton btnFechar;
    private JButton btnNovo;
    private JButton btnRemover;
    private JButton btnSalvar;
    private JLabel labelChave;
    private JPanel panelDados;
    private JTextField fieldCodigo;
    private JTextField fieldUnidade;
    private JTextField fieldChave;
    /**
     * The table binding watches this exact list, so the code clears it and refills it rather than
     * replacing the reference.
     */
    private List<CodigoUGestora> unidades;
    private JScrollPane scrollTabela;
    private JTable tabela;
    private JLabel labelUnidade;
    /**
     * Kept so that refresh can run the same query again through unidadeDao.findAll.
     */
    private Query query;
    private BindingGroup bindingGroup;

    public UnidadeGestoraCadastro(javax.swing.JFrame frame, EntityManager manager) {
        // Passes the current unit's reference month and year to BaseDialog, or 0 for both when
        // MainFrame.unidadeGestora is null.
        super(MainFrame.unidadeGestora == null ? 0 : MainFrame.unidadeGestora.getMesReferencia(), MainFrame.unidadeGestora == null ? 0 : MainFrame.unidadeGestora.getAnoReferencia());
        unidadeDao = new UnidadeGestoraDao(manager);
        if (!Beans.isDesignTime()) {
            // Every later edit (removal, release by key) stays in this transaction until save
            // commits it. The windowClosed listener added in configurar(JFrame) rolls back
            // whatever was not committed.
            unidadeDao.getEntityManager().getTransaction().begin();
        }

        // initComponents runs the query through unidadeDao's EntityManager, so the DAO must exist
        // before this call.
        initComponents();
        instance = this;

        configurar(frame);

        // The binding in initComponents creates the table's columns, so configureColumns must come
        // after it, or getColumn(0) would fail on an empty column model.
        configureColumns();
        addSelectionListener();

        adicionarListenerJanela();
    }

    /**
     * Aberto pela janela principal (Informes Gerais > Unidade Gestora). A fábrica da base
     * de login já foi fechada após o login: a tela abre a sua própria e a fecha ao fechar.
     */
    public UnidadeGestoraCadastro(JDialog dialog) {
        super(MainFrame.unidadeGestora == null ? 0 : MainFrame.unidadeGestora.getMesReferencia(), MainFrame.unidadeGestora == null ? 0 : MainFrame.unidadeGestora.getAnoReferencia());
        // Uses the main database parameters from LoginFrame.configDB. The variable is final so
        // that the anonymous listener below can close the factory.
        final EntityManagerFactory fabrica = Persistence.createEntityManagerFactory("startSagresPU", LoginFrame.configDB.getParametrosBancoPrincipal());
        unidadeDao = new UnidadeGestoraDao(fabrica.createEntityManager());
        unidadeDao.getEntityManager().getTransaction().begin();

        initComponents();

        configurar(dialog, unidadeDao);
        // windowClosed fires only after the dialog is disposed. Closing the factory then leaves
        // every EntityManager it created, including the DAO's, in the closed state.
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(WindowEvent evt) {
                fabrica.close();
            }
        });

        configureColumns();
        addSelectionListener();
        finalizarInicializacao();
    }

    private void initComponents() {

        bindingGroup = new BindingGroup();

        // The query only returns units with liberada = true. At design time no query runs and the
        // list stays empty.
        query = Beans.isDesignTime() ? null : unidadeDao.getEntityManager().createQuery("SELECT g FROM CodigoUGestora g where liberada = true");
        // The observable wrapper reports add and remove calls to the binding, so table rows follow
        // list changes without the table being rebuilt.
        unidades = Beans.isDesignTime() ? Collections.emptyList() : (List) ObservableCollections.observableList(query.getResultList());
        scrollTabela = new JScrollPane();
        tabela = new JTable();
        btnSalvar = new JButton();
        btnAtualizar = new JButton();
        btnNovo = new JButton();
        btnRemover = new JButton();
        btnFechar = new JButton();
        panelDados = new JPanel();
        labelUnidade = new JLabel();
        labelCodigo = new JLabel();
        fieldCodigo = new JTextField();
        fieldUnidade = new JTextField();
        labelChave = new JLabel();
        fieldChave = new JTextField();
        btnValidar = new JButton();
        btnBuscar = new JButton();
        ActionHandler actionHandler = new ActionHandler();

        // With a row sorter, view row indices can differ from indices in unidades. Every lookup
        // below converts them with convertRowIndexToModel or convertRowIndexToView.
        tabela.setAutoCreateRowSorter(true);
        tabela.getTableHeader().setReorderingAllowed(false);

        // The binding is READ_WRITE, but both column bindings are set non-editable, so the table
        // only displays the list.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, unidades, tabela);
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${codigoUG}"));
        columnBinding.setColumnName("Código");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${descricao}"));
        columnBinding.setColumnName("Unidade Gestora");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();

        // Removing and saving each read a single selected row.
        tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollTabela.setViewportView(tabela);

        btnSalvar.setIcon(new ImageIcon(getClass().getResource("/img/salvar.png")));
        btnSalvar.setMnemonic(KeyEvent.VK_F12);
        btnSalvar.setText("<html>Salvar- <u>F12</u></html>");
        btnSalvar.addActionListener(actionHandler);

        btnAtualizar.setIcon(new ImageIcon(getClass().getResource("/img/atualizar.png")));
        btnAtualizar.setMnemonic(KeyEvent.VK_F5);
        btnAtualizar.setText("<html>Atualizar - <u>F5</u></html>");
        btnAtualizar.addActionListener(actionHandler);

        btnNovo.setIcon(new ImageIcon(getClass().getResource("/img/novo.png")));
        btnNovo.setMnemonic(KeyEvent.VK_F7);
        btnNovo.setText("<html>Novo - <u>F7</u></html>");
        btnNovo.addActionListener(actionHandler);

        btnRemover.setIcon(new ImageIcon(getClass().getResource("/img/remover.png")));
        btnRemover.setText("Remover");
        btnRemover.setEnabled(false);
        btnRemover.addActionListener(actionHandler);

        btnFechar.setIcon(new ImageIcon(getClass().getResource("/img/sair.png")));
        btnFechar.setMnemonic(KeyEvent.VK_F4);
        btnFechar.setText("<html>Fechar - <u>F4</u></html>");
        btnFechar.addActionListener(actionHandler);

        panelDados.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), "Dados da Unidade Gestora"));

        labelUnidade.setText("Unidade Gestora:");

        labelCodigo.setText("Código:");

        fieldCodigo.setEditable(false);

        fieldUnidade.setEditable(false);

        labelChave.setText("Chave de Liberação:");

        // The field is never editable, so a path only gets in through escolherArquivo. addNew
        // enables it.
        fieldChave.setEditable(false);
        fieldChave.setEnabled(false);

        btnValidar.setIcon(new ImageIcon(getClass().getResource("/img/validar.png")));
        btnValidar.setText("Validar");
        // Validar and the search button stay disabled until addNew. save disables them again after
        // a successful commit.
        btnValidar.setEnabled(false);
        btnValidar.addActionListener(actionHandler);

        btnBuscar.setIcon(new ImageIcon(getClass().getResource("/img/buscar.png")));
        btnBuscar.setEnabled(false);
        btnBuscar.addActionListener(actionHandler);

        GroupLayout panelDadosLayout = new GroupLayout(panelDados);
        panelDados.setLayout(panelDadosLayout);

        panelDadosLayout.setHorizontalGroup(
                panelDadosLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(panelDadosLayout.createSequentialGroup().addContainerGap().addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(labelUnidade).addComponent(labelCodigo)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(panelDadosLayout.createSequentialGroup().addComponent(fieldCodigo, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(labelChave).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(fieldChave, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(btnBuscar).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnValidar)).addComponent(fieldUnidade, GroupLayout.DEFAULT_SIZE, 584, Short.MAX_VALUE)).addGap(19, 19, 19)));
        panelDadosLayout.setVerticalGroup(
                panelDadosLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(panelDadosLayout.createSequentialGroup().addContainerGap().addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnValidar).addComponent(btnBuscar)).addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(labelCodigo).addComponent(fieldCodigo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(labelChave).addComponent(fieldChave, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(labelUnidade).addComponent(fieldUnidade, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(23, Short.MAX_VALUE)));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addGroup(layout.createSequentialGroup().addComponent(btnNovo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnRemover).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnAtualizar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addComponent(scrollTabela, GroupLayout.PREFERRED_SIZE, 742, GroupLayout.PREFERRED_SIZE).addComponent(panelDados, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Gives these four buttons the same width. Fechar keeps its own size.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{btnAtualizar, btnNovo, btnRemover, btnSalvar});

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(scrollTabela, GroupLayout.PREFERRED_SIZE, 132, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(panelDados, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(btnAtualizar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(btnRemover).addComponent(btnNovo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(btnFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        bindingGroup.bind();
    }

    /**
     * Tells buttons apart by comparing the event source with each button field by identity. A new
     * button needs both an addActionListener call and a branch here.
     */
    private class ActionHandler implements ActionListener {

        ActionHandler() {
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == btnSalvar) {
                UnidadeGestoraCadastro.this.save(evt);
            } else if (evt.getSource() == btnAtualizar) {
                UnidadeGestoraCadastro.this.refresh(evt);
            } else if (evt.getSource() == btnNovo) {
                UnidadeGestoraCadastro.this.addNew(evt);
            } else if (evt.getSource() == btnRemover) {
                UnidadeGestoraCadastro.this.removeUnidade(evt);
            } else if (evt.getSource() == btnFechar) {
                UnidadeGestoraCadastro.this.close(evt);
            } else if (evt.getSource() == btnValidar) {
                UnidadeGestoraCadastro.this.validarChave(evt);
            } else if (evt.getSource() == btnBuscar) {
                UnidadeGestoraCadastro.this.escolherArquivo(evt);
            }
        }
    }

    /**
     * Stops when podeProsseguir returns false. Otherwise it runs the stored query again, swaps the
     * list contents in place and clears the altered and pending-install flags. save calls it with
     * a null event after commits and after failures.
     */
    private void refresh(ActionEvent evt) {

        if (!super.podeProsseguir()) {
            return;
        }
        instalacaoPendente = Boolean.FALSE;
        // The rows come from the database through the stored query, so unsaved in-memory additions
        // such as a released unit disappear from the table.
        Collection data = unidadeDao.findAll(query);
        unidades.clear();
        unidades.addAll(data);

        super.setAlterado(Boolean.FALSE);
    }

    private void removeUnidade(ActionEvent evt) {
        if (!super.podeProsseguir()) {
            return;
        }
        instalacaoPendente = Boolean.FALSE;
        // Localiza unidade e remove
        CodigoUGestora entity = unidades.get(tabela.convertRowIndexToModel(tabela.getSelectedRow()));
        unidadeDao.setCurrent(entity);
        // The removal is only queued in the open transaction. It reaches the database when save
        // commits.
        unidadeDao.removeCurrent();
        unidades.remove(entity);

        super.setAlterado(Boolean.TRUE);
    }

    /**
     * Creates no entity. It only enables the key path field and the Validar and search buttons,
     * and the actual release happens in validarChave.
     */
    private void addNew(ActionEvent evt) {
        if (!podeProsseguir()) {
            return;
        }
        instalacaoPendente = Boolean.FALSE;
        fieldChave.setEnabled(true);
        btnValidar.setEnabled(true);
        btnBuscar.setEnabled(true);
        fieldChave.requestFocus();

        super.setAlterado(Boolean.TRUE);
    }

    private void save(java.awt.event.ActionEvent event) {
        try {
            // When the selection listener has cleared the current unit, or none was ever set, the
            // unit in the selected row becomes the one saved.
            if (unidadeDao.getCurrent() == null) {
                CodigoUGestora gestora = unidades.get(tabela.convertRowIndexToModel(tabela.getSelectedRow()));
                unidadeDao.setCurrent(gestora);

            }

            // The comparison unboxes Boolean.TRUE, so it is a plain primitive boolean test.
            if (instalacaoPendente == Boolean.TRUE) {
                // The record is persisted in the same transaction as the unit changes, so the
                // installation record and the release are committed together.
                VersaoBanco versao = new VersaoBanco();
                versao.setNumero("1.0");
                versao.setDescricao("Instalação do Sistema.");
                unidadeDao.getEntityManager().persist(versao);
            }
            unidadeDao.getCurrent().getCodigoUG();
            // Commits everything queued since the transaction began, including removals, the
            // liberada and start-date changes, and the optional VersaoBanco.
            unidadeDao.commit();

            btnValidar.setEnabled(false);
            btnBuscar.setEnabled(false);
            super.setAlterado(Boolean.FALSE);
            // Reloads from the database so the table shows what was committed, and resets
            // instalacaoPendente.
            refresh(null);
        } catch (RollbackException e) {
            logger.error(this.getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            errorReporter.registrarErro(this.getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            mergeUnidades();
            super.setAlterado(Boolean.FALSE);
            refresh(null);
        } catch (PersistenceException e) {
            // Only a failure caused by a constraint violation shows the duplicate-record message.
            // Any other persistence failure is only logged.
            if (((e.getCause()).getClass().equals(ConstraintViolationException.class))) {
                JOptionPane.showMessageDialog(this, "Atenção! Você está duplicando um registro já cadastrado.", "Duplicação não permitida...", JOptionPane.ERROR_MESSAGE);
            }
            super.setAlterado(Boolean.FALSE);
            refresh(null);
            logger.error(this.getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            errorReporter.registrarErro(this.getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
        } catch (Exception e) {
            super.setAlterado(Boolean.FALSE);
            refresh(null);
            logger.error(this.getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            errorReporter.registrarErro(this.getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
        }

    }

    private void close(ActionEvent evt) {
        // The static instance is cleared before fechar, and only when podeProsseguir allows
        // closing.
        if (super.podeProsseguir()) {
            UnidadeGestoraCadastro.instance = null;
            super.fechar();
        }
    }

    /**
     * Decodes the file named in fieldChave. It accepts the key only when it names a unit code and
     * its tipoChave equals "04" (compared ignoring case). The matching unit is then marked
     * liberada, given the key's start year and month, added to the list and selected. Nothing
     * reaches the database until save.
     */
    private void validarChave(java.awt.event.ActionEvent event) {

        try {
            IChave chave = readKeyFile();
            String ug = chave.getUg();

            if (ug != null && "04".equalsIgnoreCase(chave.getTipoChave())) {

                // The result is read through getCurrent, which is null when no unit matches the
                // code in the key.
                unidadeDao.loadByCodigo(ug);
                if (unidadeDao.getCurrent() != null) {
                    unidadeDao.getCurrent().setLiberada(Boolean.TRUE);
                    // Both values are parsed as short. For example, "7" gives 7, while text with
                    // letters throws NumberFormatException, which the last catch turns into the
                    // invalid-key message.
                    unidadeDao.getCurrent().setAnoInicial(Short.parseShort(chave.getAnoInicioVigencia()));
                    unidadeDao.getCurrent().setMesInicial(Short.parseShort(chave.getMesInicioVigencia()));
                    instalacaoPendente = Boolean.TRUE;
                    // The unit is appended at the end of the model, so its model index is size() -
                    // 1. That index is mapped to its sorted view position before the row is
                    // selected and scrolled into view. The selection listener then keeps current,
                    // because the codes match.
                    unidades.add(unidadeDao.getCurrent());
                    int index = tabela.convertRowIndexToView(unidades.size() - 1);
                    tabela.setRowSelectionInterval(index, index);
                    tabela.scrollRectToVisible(tabela.getCellRect(index, 0, Boolean.TRUE));
                } else {
                    JOptionPane.showMessageDialog(this, "Atenção! Não foi possível encontrar a Unidade Gestora especificada na chave.",
                            "Erro ao validar chave", JOptionPane.ERROR_MESSAGE);
                }

            } else {
                JOptionPane.showMessageDialog(this, "A chave informada não é válida.",
                        "Chave inválida...", JOptionPane.ERROR_MESSAGE);
            }

        } catch (FileNotFoundException e) {
            logger.error(UnidadeGestoraCadastro.class.getName() + " metodo jBTValidarActionPerformed", e);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "A chave informada não é válida.",
                    "Chave inválida...", JOptionPane.ERROR_MESSAGE);
            logger.error(UnidadeGestoraCadastro.class.getName() + " metodo jBTValidarActionPerformed", e);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "A chave informada não é válida.",
                    "Chave inválida...", JOptionPane.ERROR_MESSAGE);
            logger.error(UnidadeGestoraCadastro.class.getName() + " metodo jBTValidarActionPerformed", e);
        }

    }

    /**
     * Lets the user pick a single file, filtered to the "dat" extension. Only an approved choice
     * replaces the text in fieldChave, and cancelling keeps the previous path.
     */
    private void escolherArquivo(java.awt.event.ActionEvent evt) {

        JFileChooser jFileChooser = new JFileChooser();
        ExtensionFileFilter fileFilter = new ExtensionFileFilter();
        fileFilter.setExtension("dat");
        fileFilter.setDescription("Arquivos de chave de validação");
        jFileChooser.setApproveButtonText("Escolher");
        jFileChooser.setFileFilter(fileFilter);
        jFileChooser.setMultiSelectionEnabled(false);
        int result = jFileChooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            fieldChave.setText(jFileChooser.getSelectedFile().getPath());
        }

    }

    /**
     * Reads whatever path is currently in fieldChave. ChaveManager.decArquivo turns that file into
     * the IChave used by validarChave.
     */
    private IChave readKeyFile() throws FileNotFoundException, IOException, Exception {
        String nomeArquivo = fieldChave.getText();
        ChaveManager chaveManager = new ChaveManager();
        return chaveManager.decArquivo(nomeArquivo);
    }

    private void configureColumns() {

        // Preferred widths are 40 for the code column and 560 for the description.
        tabela.getColumnModel().getColumn(0).setPreferredWidth(40);
        tabela.getColumnModel().getColumn(1).setPreferredWidth(560);
        // One shared MergeCellRenderer instance renders every column. The loop bound comes from
        // the model's column count.
        MergeCellRenderer mesclar = new MergeCellRenderer();
        for (int i = 0; i < tabela.getModel().getColumnCount(); i++) {
            tabela.getColumnModel().getColumn(i).setCellRenderer(mesclar);
        }
    }

    public void addSelectionListener() {
        ListSelectionModel rowSM = tabela.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Ignores the intermediate events of a selection drag and acts only on the final
                // one.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();

                if (lsm.isSelectionEmpty()) {
                    // Nenhuma linha está selecionada
                } else {
                    // getValueAt takes view indices, so no model conversion is needed. Column 0
                    // holds codigoUG.
                    String id = (String) tabela.getValueAt(tabela.getSelectedRow(), 0);
                    // Descarta a unidade corrente se outra linha foi selecionada
                    if (unidadeDao.getCurrent() != null && !unidadeDao.getCurrent().getCodigoUG().equals(id)) {
                        unidadeDao.setCurrent(null);
                    }
                }
            }
        });
    }

    @Override
    public void adicionarListenerJanela() {
        // Closing with the window's close control clears the static instance here, while the
        // Fechar button path clears it in close.
        super.getFrame().addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent evt) {
                UnidadeGestoraCadastro.instance = null;
            }
        });
    }

    public javax.swing.JFrame getFrame() {
        return super.getFrame();
    }

    @Override
    protected void configurar(JFrame frame) {
        super.configurar(frame);
        this.getFrame().addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(WindowEvent evt) {
                try {
                    unidadeDao.getEntityManager().getTransaction().rollback();
                } catch (RollbackException r) {
                    //nao eh necessario loggar o erro
                } catch (Exception e) {
                    //como é um destroy, não é relevante logar qualquer tipo de excessão
                }

                if (listener != null) {
                    // The listener receives a new, empty CodigoUGestora, not any of the units
                    // edited in this dialog.
                    listener.onCadastro(new CodigoUGestora());
                }
            }
        });
    }

    /**
     * The listener is only called from the windowClosed handler added in configurar(JFrame).
     */
    public void setListener(CadastroListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a fresh transaction and replaces every list element with the managed instance that
     * merge returns. begin throws IllegalStateException if a transaction is already active, so
     * this is only called after a RollbackException. The new transaction stays open for later
     * edits and the next save.
     */
    private void mergeUnidades() {

        unidadeDao.getEntityManager().getTransaction().begin();
        List merged = new ArrayList(unidades.size());
        for (Iterator i = unidades.iterator(); i.hasNext();) {
            CodigoUGestora unidade = (CodigoUGestora) i.next();
            merged.add(unidadeDao.getEntityManager().merge(unidade));
        }
        unidades.clear();
        unidades.addAll(merged);
    }
}
