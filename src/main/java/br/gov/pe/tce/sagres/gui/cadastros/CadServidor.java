/*
 * Swing form for creating, editing and deleting one Servidor record through a ServidorDao, whose
 * entity manager the form keeps inside an active transaction while it is open. The constructor
 * begins that transaction and builds the components and lookup lists from JPQL queries. It then
 * either copies an existing Servidor into the fields or disables them until Novo is pressed. A
 * single inner EventHandler routes button and field events to methods of the form by comparing the
 * event source. Salvar either copies the fields into an entity and calls the DAO's validar and
 * then inserir or atualizar, or, after Remover has flagged a removal, calls excluir. Closing
 * through Fechar or the window rolls the transaction back, begins a fresh one and refreshes the
 * ServidorPanel that opened the form.
 */
package br.gov.pe.tce.sagres.gui.cadastros;

import br.gov.pe.tce.sagres.dao.ServidorDao;
import br.gov.pe.tce.sagres.entity.CodigoUF;
import br.gov.pe.tce.sagres.entity.Servidor;
import br.gov.pe.tce.sagres.entity.TipoSituacaoFuncional;
import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pi.tce.sagres.utils.AuditLog;
import br.gov.pi.tce.sagres.utils.BaseDialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.RollbackException;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import org.apache.log4j.Logger;
import org.hibernate.exception.ConstraintViolationException;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXDatePicker;

/**
 * Relies on BaseDialog for the month and year given to its constructor, for configurar, for
 * setAlterado, for podeProsseguir (whose result gates Fechar and Remover), for fechar, and for the
 * getDialog and getFrame used when the window listener is attached.
 */
public class CadServidor extends BaseDialog {

    /**
     * Shared by every operation of the form. Its entity manager runs the lookup queries and holds
     * the transaction. It also carries the selected Servidor, the removendo and alterando flags
     * and the original CPF, which save, remove, novo and close read or reset.
     */
    private ServidorDao persistence = new ServidorDao();
    private Logger logger = Logger.getLogger(CadServidor.class);
    /**
     * Built once, when the form is created, from the description of MainFrame.unidadeGestora, or
     * from null when no unit is set. Each catch block in save reports to it alongside logger.
     */
    private AuditLog errorLog = new AuditLog(MainFrame.unidadeGestora == null ? null : MainFrame.unidadeGestora.getDescricao());
    
    /**
     * Points at the most recently built form. The full constructor sets it after initComponents,
     * and both Fechar and the window-closing listener set it back to null.
     */
    public static CadServidor instance = null;
    /**
     * ServidorPanel that opened this form. Its refreshServidores is called whenever the form is
     * closed, so it must be non-null on those paths.
     */
    public ServidorPanel mainWindow = null;
    /**
     * Entity that save fills from the fields. The constructor's servidor parameter shadows this
     * field and never assigns it, so for an edited record it stays null until the first save,
     * which takes the entity from persistence.getSelected(). Novo sets it back to null.
     */
    public Servidor servidor;
    /**
     * True while the form holds a record that has not been inserted yet. It is set by the
     * constructor's new-record branch and by novo, and cleared after a successful inserir; save
     * uses it to choose inserir over atualizar.
     */
    public boolean novoRegistro;

    /**
     * Builds the form around the given dialog and list panel. A null servidor opens it in
     * new-record mode, with every input disabled until Novo is pressed; otherwise the record's
     * values are copied into the fields for editing.
     */
    public CadServidor(JDialog dialog, Servidor servidor, ServidorPanel cadServidorMain) {
        // Month and year come from MainFrame.unidadeGestora, narrowed with shortValue, or are 0
        // for both when no unit is set. They are computed inline because the super call has to be
        // the first statement.
        super(MainFrame.unidadeGestora == null ? 0 : 
            MainFrame.unidadeGestora.getMesReferencia().shortValue(),
                MainFrame.unidadeGestora == null ? 0 : 
                MainFrame.unidadeGestora.getAnoReferencia().shortValue());
        // The transaction begins before initComponents, so the queries there and every later save
        // run inside it. In a GUI builder at design time no database work is done.
        if (!java.beans.Beans.isDesignTime()){
            persistence.getEntityManager().getTransaction().begin();
        }
        initComponents();
        // Set only after initComponents, so instance never refers to a form whose components are
        // still null.
        instance = this;
        // The DAO's selection becomes the record being edited, or null in new-record mode. Save
        // later reads it back through getSelected.
        persistence.setSelected(servidor);
        mainWindow = cadServidorMain;
        if(servidor != null){
            nomeField.setText(servidor.getNome());
            matriculaField.setText(servidor.getMatricula());
            cpfField.setText(servidor.getCpf());
            // Any sexo value starting with M shows Masculino, and anything else, such as F, shows
            // Feminino; the value must not be null. Save writes back only the first letter, so
            // Masculino round-trips as M.
            if(servidor.getSexo().startsWith("M")){
                sexoComboBox.setSelectedItem("Masculino");
            }else{
                sexoComboBox.setSelectedItem("Feminino");
            }
            rgField.setText(servidor.getRg());
            siglaEmissorField.setText(servidor.getSiglaEmissor());
            // The combo index is the CodigoUF id minus one, which lines up because ufs is loaded
            // ordered by id: id 1 selects index 0 and id 5 selects index 4. This assumes ids start
            // at 1 without gaps and that the record has a UF. An index past the end of the list
            // makes setSelectedIndex throw IllegalArgumentException.
            ufComboBox.setSelectedIndex(servidor.getUf().getId().intValue() -1);
            dataNascimentoPicker.setDate(servidor.getDataNascimento());
            dataObitoPicker.setDate(servidor.getDataObito());
            tituloEleitorField.setText(servidor.getTituloEleitor());
            // Same id-minus-one mapping against situacoes, which is also loaded ordered by id, so
            // situacao id 2 selects index 1. The record must have a situacao funcional, because it
            // is dereferenced here.
            situacaoComboBox.setSelectedIndex(servidor.getSituacaoFuncional().getId() - 1);
            cpfMaeField.setText(servidor.getCpfMae());
            nomeMaeField.setText(servidor.getNomeMae());
            cpfPaiField.setText(servidor.getCpfPai());
            nomePaiField.setText(servidor.getNomePai());
            numeroOrgaoClasseField.setText(servidor.getNumeroOrgaoClasse());
            nomeOrgaoClasseField.setText(servidor.getNomeOrgaoClasse());
            // The UF of the órgão de classe is optional, so a missing one clears the selection
            // instead of using the id-minus-one index.
            if (servidor.getUfOrgaoClasse() != null) {
                ufOrgaoComboBox.setSelectedIndex(servidor.getUfOrgaoClasse().getId().intValue() -1);
            }else{
            ufOrgaoComboBox.setSelectedItem(null);
            }
            matriculaOrigemField.setText(servidor.getMatriculaServidorOrigem());
            nomeOrigemField.setText(servidor.getNomeServidorOrigem());
            // Edit mode sets the DAO's alterando flag directly and keeps the CPF as loaded in
            // cpfOriginal, both for the DAO's own use.
            persistence.alterando = true;
            persistence.setCpfOriginal(servidor.getCpf());
        } else {
            // New-record mode keeps the inputs disabled and the combos empty until Novo enables
            // them. The DAO flags set here match what novo sets.
            disableFields();
            novoRegistro = true;
            persistence.setCpfOriginal(null);
            persistence.setAlterando(false);
        }
        // Handed to the base class only after the fields are filled. Configure and onLoad are
        // empty hooks, and the window listener is attached last.
        super.configurar(dialog, persistence);
        configure();
        onLoad();
        adicionarListenerJanela();
    }

    /**
     * Only passes month and year to BaseDialog. No transaction is begun and initComponents is not
     * called, so every component field stays null on this path.
     */
    public CadServidor(int mes, int ano) {
        super(mes, ano);

    }
    
    /**
     * Disables every data-entry component and Salvar, leaving Novo, Remover and Fechar usable, and
     * empties the combo selections. Text contents are left as they are. It is called by the
     * constructor's new-record branch.
     */
    public void disableFields(){
        nomeField.setEnabled(false);
        cpfField.setEnabled(false);
        matriculaField.setEnabled(false);
        tituloEleitorField.setEnabled(false);
        cpfPaiField.setEnabled(false);
        nomeOrigemField.setEnabled(false);
        sexoComboBox.setEnabled(false);
        sexoComboBox.setSelectedItem(null);
        situacaoComboBox.setEnabled(false);
        situacaoComboBox.setSelectedItem(null);
        ufOrgaoComboBox.setEnabled(false);
        ufOrgaoComboBox.setSelectedItem(null);
        ufComboBox.setEnabled(false);
        ufComboBox.setSelectedItem(null);
        cpfMaeField.setEnabled(false);
        saveButton.setEnabled(false);
        matriculaOrigemField.setEnabled(false);
        nomeMaeField.setEnabled(false);
        nomeOrgaoClasseField.setEnabled(false);
        nomePaiField.setEnabled(false);
        numeroOrgaoClasseField.setEnabled(false);
        rgField.setEnabled(false);
        siglaEmissorField.setEnabled(false);
        dataNascimentoPicker.setEnabled(false);
        dataObitoPicker.setEnabled(false);   
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {
        // Collects the three READ_WRITE combo bindings created below. Nothing is bound until
        // bindingGroup.bind() runs at the end of this method.
        bindingGroup = new BindingGroup();

        // Every query uses the DAO's entity manager. The loaded Servidor, CodigoUF and
        // TipoSituacaoFuncional entities are therefore managed by the same context that save
        // persists through and that mergeServidores merges into.
        servidorQuery = java.beans.Beans.isDesignTime() ? null : this.persistence.getEntityManager().createQuery("SELECT c FROM Servidor c order by c.matricula");//NOI18N
        // Wrapped in an observable list so that additions from save and the in-place refill by
        // mergeServidores notify list listeners. At design time an immutable empty list is used
        // instead.
        servidores = java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(servidorQuery.getResultList());
        ufQuery = java.beans.Beans.isDesignTime() ? null : this.persistence.getEntityManager().createQuery("Select cuf from CodigoUF cuf order by id");//NOI18N
        // Plain result list shared by ufComboBox and ufOrgaoComboBox. Its id ordering is what the
        // constructor's id-minus-one indexing depends on.
        ufs = java.beans.Beans.isDesignTime() ? Collections.emptyList() : ufQuery.getResultList();
        situacaoQuery = java.beans.Beans.isDesignTime() ? null : this.persistence.getEntityManager().createQuery("SELECT c FROM TipoSituacaoFuncional c order by c.id");//NOI18N
        // Ordered by id for the same index mapping that is used when an existing record is loaded.
        situacoes = java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(situacaoQuery.getResultList());
        
        saveButton = new JButton();
        closeButton = new JButton();
        dadosPanel = new JPanel();
        nomeLabel = new JLabel();
        matriculaLabel = new JLabel();
        nomeField = new JTextField();
        cpfLabel = new JLabel();
        cpfField = new JFormattedTextField();
        sexoLabel = new JLabel();
        sexoComboBox = new JComboBox<>();
        rgLabel = new JLabel();
        rgField = new JTextField();
        emissorLabel = new JLabel();
        siglaEmissorField = new JTextField();
        ufLabel = new JLabel();
        ufComboBox = new JComboBox<>();
        dataNascimentoLabel = new JLabel();
        dataObitoLabel = new JLabel();
        tituloLabel = new JLabel();
        situacaoLabel = new JLabel();
        situacaoComboBox = new JComboBox<>();
        filiacaoPanel = new JPanel();
        maeLabel = new JLabel();
        paiLabel = new JLabel();
        cpfMaeField = new JFormattedTextField();
        nomeMaeField = new JTextField();
        nomePaiField = new JTextField();
        cpfPaiField = new JFormattedTextField();
        orgaoClassePanel = new JPanel();
        numeroOrgaoLabel = new JLabel();
        numeroOrgaoClasseField = new JTextField();
        nomeOrgaoLabel = new JLabel();
        nomeOrgaoClasseField = new JTextField();
        ufOrgaoLabel = new JLabel();
        ufOrgaoComboBox = new JComboBox<>();
        origemPanel = new JPanel();
        matriculaOrigemLabel = new JLabel();
        nomeOrigemLabel = new JLabel();
        nomeOrigemField = new JTextField();
        matriculaOrigemField = new JTextField();
        dataNascimentoPicker = new JXDatePicker();
        dataObitoPicker = new JXDatePicker();
        matriculaField = new JFormattedTextField();
        tituloEleitorField = new JFormattedTextField();
        mensagemField = new JTextField();
        removeButton = new JButton();
        novoButton = new JButton();

        // One handler instance serves every listener registration in this method, and it tells
        // components apart by comparing the event source.
        EventHandler eventHandler = new EventHandler();

        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        saveButton.setIcon(new ImageIcon(getClass().getResource("/img/salvar.png"))); // NOI18N
        // The mnemonic uses the F12 key code, and the HTML label underlines F12. Fechar and Novo
        // follow the same pattern with F4 and F7.
        saveButton.setMnemonic(KeyEvent.VK_F12);
        saveButton.setText("<html>Salvar- <u>F12</u></html>");
        saveButton.addActionListener(eventHandler);

        closeButton.setIcon(new ImageIcon(getClass().getResource("/img/sair.png"))); // NOI18N
        closeButton.setMnemonic(KeyEvent.VK_F4);
        closeButton.setText("<html>Fechar - <u>F4</u></html>");
        closeButton.addActionListener(eventHandler);

        // Outer titled panel that also holds the filiação, órgão de classe and origem sub-panels
        // laid out further down.
        dadosPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), "Dados do Servidor ou Pensionista"));

        nomeLabel.setText("Nome:");

        matriculaLabel.setText("Matr\u00edcula:");

        nomeField.addActionListener(eventHandler);

        cpfLabel.setText("CPF:");

        try {
            // In a MaskFormatter each # accepts one digit, so the CPF field takes exactly eleven
            // digits. ParseException is thrown only for an invalid mask string; it is printed, and
            // the formatter factory is then not set.
            cpfField.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("###########")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // cpfField is registered for both actions and focus loss, which EventHandler routes to
        // onCpfAction and onCpfFocusLost.
        cpfField.addActionListener(eventHandler);
        cpfField.addFocusListener(eventHandler);

        sexoLabel.setText("Sexo:");

        // These are display strings only. Save stores the first character, M or F, and the
        // constructor maps back by the leading letter.
        sexoComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Masculino", "Feminino" }));
        sexoComboBox.addActionListener(eventHandler);
        sexoComboBox.addFocusListener(eventHandler);

        rgLabel.setText("R.G.:");

        rgField.addActionListener(eventHandler);
        rgField.addFocusListener(eventHandler);

        emissorLabel.setText("\u00d3rg\u00e3o Emissor:");

        siglaEmissorField.addActionListener(eventHandler);
        siglaEmissorField.addFocusListener(eventHandler);

        ufLabel.setText("UF:");

        // Binds ufs as the items of ufComboBox, so the selected item is a CodigoUF entity, which
        // save casts back without conversion.
        org.jdesktop.beansbinding.Binding binding = SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, ufs, ufComboBox);
        bindingGroup.addBinding(binding);

        dataNascimentoLabel.setText("Dt. Nascimento:");

        dataObitoLabel.setText("Dt. \u00d3bito:");

        tituloLabel.setText("Titulo de Eleitor:");

        situacaoLabel.setText("Situa\u00e7\u00e3o Funcional:");

        // The items of situacaoComboBox are TipoSituacaoFuncional entities from situacoes, cast
        // directly in save.
        org.jdesktop.beansbinding.Binding binding1 = SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, situacoes, situacaoComboBox);
        bindingGroup.addBinding(binding1);
        situacaoComboBox.addActionListener(eventHandler);
        situacaoComboBox.addFocusListener(eventHandler);

        filiacaoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), "Filia\u00e7\u00e3o"));

        maeLabel.setText("CPF/Nome da M\u00e3e:");

        paiLabel.setText("CPF/Nome do Pai:");

        try {
            // Same eleven-digit mask as cpfField.
            cpfMaeField.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("###########")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cpfMaeField.addActionListener(eventHandler);

        nomeMaeField.addActionListener(eventHandler);

        try {
            // cpfPaiField gets the mask but no listener, so EventHandler never sees its events.
            cpfPaiField.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("###########")));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Two rows, mãe above pai. The labels are right-aligned in the first column, the CPF
        // fields are fixed at 194 px, and the name fields start at 277 px and stretch with the
        // panel.
        GroupLayout filiacaoPanelLayout = new GroupLayout(filiacaoPanel);
        filiacaoPanel.setLayout(filiacaoPanelLayout);
        filiacaoPanelLayout.setHorizontalGroup(
            filiacaoPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(filiacaoPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(filiacaoPanelLayout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(paiLabel)
                        .addComponent(maeLabel))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(filiacaoPanelLayout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(cpfMaeField, GroupLayout.PREFERRED_SIZE, 194, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cpfPaiField, GroupLayout.PREFERRED_SIZE, 194, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(filiacaoPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(nomePaiField, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE)
                        .addComponent(nomeMaeField, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE))
                    .addContainerGap())
        );
        filiacaoPanelLayout.setVerticalGroup(
            filiacaoPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(filiacaoPanelLayout.createSequentialGroup()
                    .addGroup(filiacaoPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(maeLabel)
                        .addComponent(cpfMaeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(nomeMaeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(filiacaoPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(paiLabel)
                        .addComponent(nomePaiField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cpfPaiField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Single-row panel for the número, nome and UF of the órgão de classe.
        orgaoClassePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), "\u00d3rg\u00e3o de Classe"));

        numeroOrgaoLabel.setText("N\u00famero:");

        numeroOrgaoClasseField.addActionListener(eventHandler);
        numeroOrgaoClasseField.addFocusListener(eventHandler);

        nomeOrgaoLabel.setText("Nome:");

        ufOrgaoLabel.setText("UF:");

        // A second combo is bound to the same ufs list, so both UF combos offer the same CodigoUF
        // entries.
        org.jdesktop.beansbinding.Binding binding2 = SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, ufs, ufOrgaoComboBox);
        bindingGroup.addBinding(binding2);
        ufOrgaoComboBox.addActionListener(eventHandler);
        ufOrgaoComboBox.addFocusListener(eventHandler);

        GroupLayout orgaoClassePanelLayout = new GroupLayout(orgaoClassePanel);
        orgaoClassePanel.setLayout(orgaoClassePanelLayout);
        // Número is fixed at 150 px and nome at 172 px, with 19 and 18 px gaps. Only the UF combo,
        // starting at 107 px, grows when the panel widens.
        orgaoClassePanelLayout.setHorizontalGroup(
            orgaoClassePanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(orgaoClassePanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(numeroOrgaoLabel)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(numeroOrgaoClasseField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addGap(19, 19, 19)
                    .addComponent(nomeOrgaoLabel)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(nomeOrgaoClasseField, GroupLayout.PREFERRED_SIZE, 172, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(ufOrgaoLabel)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(ufOrgaoComboBox, 0, 107, Short.MAX_VALUE)
                    .addContainerGap())
        );
        orgaoClassePanelLayout.setVerticalGroup(
            orgaoClassePanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(orgaoClassePanelLayout.createSequentialGroup()
                    .addGroup(orgaoClassePanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(numeroOrgaoLabel)
                        .addComponent(ufOrgaoComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(nomeOrgaoLabel)
                        .addComponent(nomeOrgaoClasseField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(ufOrgaoLabel)
                        .addComponent(numeroOrgaoClasseField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Panel for the matrícula and nome that save stores in matriculaServidorOrigem and
        // nomeServidorOrigem.
        origemPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), "Servidor que Originou o Benef\u00edcio"));

        matriculaOrigemLabel.setText("Matr\u00edcula:");

        nomeOrigemLabel.setText("Nome:");

        matriculaOrigemField.addActionListener(eventHandler);

        GroupLayout origemPanelLayout = new GroupLayout(origemPanel);
        origemPanel.setLayout(origemPanelLayout);
        // The labels share a right-aligned column. The nome field starts at 516 px and stretches,
        // while the matrícula field is fixed at 228 px.
        origemPanelLayout.setHorizontalGroup(
            origemPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(origemPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(origemPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(nomeOrigemLabel, Alignment.TRAILING)
                        .addComponent(matriculaOrigemLabel, Alignment.TRAILING))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(origemPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(nomeOrigemField, GroupLayout.DEFAULT_SIZE, 516, Short.MAX_VALUE)
                        .addComponent(matriculaOrigemField, GroupLayout.PREFERRED_SIZE, 228, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );
        origemPanelLayout.setVerticalGroup(
            origemPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(origemPanelLayout.createSequentialGroup()
                    .addGroup(origemPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(matriculaOrigemLabel)
                        .addComponent(matriculaOrigemField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(origemPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(nomeOrigemLabel, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                        .addComponent(nomeOrigemField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        dataNascimentoPicker.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        tituloEleitorField.addActionListener(eventHandler);

        // Main data grid. Nome spans the first row; below it, three label and field column pairs
        // hold matrícula, RG, nascimento and título, then CPF and emissor, then sexo, UF, situação
        // and óbito. The three sub-panels are stacked underneath.
        GroupLayout dadosPanelLayout = new GroupLayout(dadosPanel);
        dadosPanel.setLayout(dadosPanelLayout);
        dadosPanelLayout.setHorizontalGroup(
            dadosPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(dadosPanelLayout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addGroup(dadosPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(orgaoClassePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(dadosPanelLayout.createSequentialGroup()
                            .addGroup(dadosPanelLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(dadosPanelLayout.createSequentialGroup()
                                    .addGap(31, 31, 31)
                                    .addGroup(dadosPanelLayout.createParallelGroup(Alignment.TRAILING)
                                        .addComponent(rgLabel)
                                        .addComponent(nomeLabel)
                                        .addComponent(matriculaLabel)))
                                .addComponent(dataNascimentoLabel))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(dadosPanelLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(dadosPanelLayout.createSequentialGroup()
                                    .addGroup(dadosPanelLayout.createParallelGroup(Alignment.LEADING, false)
                                        .addComponent(dataNascimentoPicker, GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE)
                                        .addComponent(matriculaField)
                                        .addComponent(tituloEleitorField, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(rgField))
                                    .addGap(10, 10, 10)
                                    .addGroup(dadosPanelLayout.createParallelGroup(Alignment.TRAILING)
                                        .addGroup(dadosPanelLayout.createSequentialGroup()
                                            .addGroup(dadosPanelLayout.createParallelGroup(Alignment.TRAILING)
                                                .addComponent(cpfLabel)
                                                .addComponent(emissorLabel))
                                            .addPreferredGap(ComponentPlacement.UNRELATED)
                                            .addGroup(dadosPanelLayout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(cpfField, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(siglaEmissorField, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
                                            .addPreferredGap(ComponentPlacement.RELATED, 9, Short.MAX_VALUE)
                                            .addGroup(dadosPanelLayout.createParallelGroup(Alignment.TRAILING)
                                                .addComponent(sexoLabel)
                                                .addComponent(ufLabel)))
                                        .addComponent(situacaoLabel)
                                        .addComponent(dataObitoLabel))
                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                    .addGroup(dadosPanelLayout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(sexoComboBox, 0, 148, Short.MAX_VALUE)
                                        .addComponent(ufComboBox, 0, 148, Short.MAX_VALUE)
                                        .addComponent(situacaoComboBox, GroupLayout.PREFERRED_SIZE, 144, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(dataObitoPicker, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 144, GroupLayout.PREFERRED_SIZE)))
                                .addComponent(nomeField, GroupLayout.DEFAULT_SIZE, 521, Short.MAX_VALUE)))
                        .addComponent(tituloLabel)
                        .addComponent(filiacaoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(origemPanel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGap(10, 10, 10))
        );
        dadosPanelLayout.setVerticalGroup(
            dadosPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(dadosPanelLayout.createSequentialGroup()
                    .addGroup(dadosPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(nomeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(nomeLabel))
                    .addGap(10, 10, 10)
                    .addGroup(dadosPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(dadosPanelLayout.createSequentialGroup()
                            .addGroup(dadosPanelLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(matriculaLabel)
                                .addComponent(matriculaField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(dadosPanelLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(rgLabel)
                                .addComponent(emissorLabel)
                                .addComponent(ufLabel)
                                .addComponent(ufComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(rgField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(siglaEmissorField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(dadosPanelLayout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(cpfLabel)
                            .addComponent(cpfField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(sexoLabel)
                            .addComponent(sexoComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(dadosPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(dataNascimentoLabel)
                        .addComponent(dataObitoLabel)
                        .addComponent(dataObitoPicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(dataNascimentoPicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(dadosPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(tituloLabel)
                        .addComponent(situacaoComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(situacaoLabel)
                        .addComponent(tituloEleitorField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(filiacaoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(orgaoClassePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(origemPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Read-only status line in red. Save and remove write their outcome here.
        mensagemField.setEditable(false);
        mensagemField.setForeground(new Color(255, 0, 0));

        removeButton.setIcon(new ImageIcon(getClass().getResource("/img/remover.png"))); // NOI18N
        removeButton.setText("Remover");
        removeButton.addActionListener(eventHandler);

        novoButton.setIcon(new ImageIcon(getClass().getResource("/img/novo.png"))); // NOI18N
        novoButton.setMnemonic(KeyEvent.VK_F7);
        novoButton.setText("<html>Novo - <u>F7</u></html>");
        novoButton.addActionListener(eventHandler);

        // Dialog layout: the data panel on top, the status line below it, and the buttons
        // right-aligned in the order Novo, Remover, Salvar, Fechar.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(dadosPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(mensagemField, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 633, Short.MAX_VALUE)
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                            .addComponent(novoButton, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(removeButton, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(6, 6, 6)
                    .addComponent(dadosPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(mensagemField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(removeButton)
                        .addComponent(novoButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Activates the three combo bindings together. It sits after every addBinding call so that
        // all of them are included.
        bindingGroup.bind();
    }

    // Code for dispatching events from components to event handlers.

    private class EventHandler implements ActionListener, FocusListener {
        EventHandler() {
        }

        /**
         * Routes by the identity of the source component, and a source not listed falls through
         * without effect. Only Salvar, Fechar, Remover and Novo reach methods with a body.
         */
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == saveButton) {
                CadServidor.this.save(evt);
            } else if (evt.getSource() == closeButton) {
                CadServidor.this.close(evt);
            } else if (evt.getSource() == nomeField) {
                CadServidor.this.onNomeAction(evt);
            } else if (evt.getSource() == cpfField) {
                CadServidor.this.onCpfAction(evt);
            } else if (evt.getSource() == sexoComboBox) {
                CadServidor.this.onSexoAction(evt);
            } else if (evt.getSource() == rgField) {
                CadServidor.this.onRgAction(evt);
            } else if (evt.getSource() == siglaEmissorField) {
                CadServidor.this.onEmissorAction(evt);
            } else if (evt.getSource() == situacaoComboBox) {
                CadServidor.this.onSituacaoAction(evt);
            } else if (evt.getSource() == cpfMaeField) {
                CadServidor.this.onCpfMaeAction(evt);
            } else if (evt.getSource() == nomeMaeField) {
                CadServidor.this.onNomeMaeAction(evt);
            } else if (evt.getSource() == numeroOrgaoClasseField) {
                CadServidor.this.onNumeroOrgaoAction(evt);
            } else if (evt.getSource() == ufOrgaoComboBox) {
                CadServidor.this.onUfOrgaoAction(evt);
            } else if (evt.getSource() == matriculaOrigemField) {
                CadServidor.this.onMatriculaOrigemAction(evt);
            } else if (evt.getSource() == tituloEleitorField) {
                CadServidor.this.onTituloAction(evt);
            } else if (evt.getSource() == removeButton) {
                CadServidor.this.remove(evt);
            } else if (evt.getSource() == novoButton) {
                CadServidor.this.novo(evt);
            }
        }

        /**
         * Nothing happens on focus gain; only focusLost is routed.
         */
        public void focusGained(FocusEvent evt) {
        }

        /**
         * Routes focus loss for the seven components registered with addFocusListener, each to a
         * handler with an empty body.
         */
        public void focusLost(FocusEvent evt) {
            if (evt.getSource() == cpfField) {
                CadServidor.this.onCpfFocusLost(evt);
            } else if (evt.getSource() == sexoComboBox) {
                CadServidor.this.onSexoFocusLost(evt);
            } else if (evt.getSource() == rgField) {
                CadServidor.this.onRgFocusLost(evt);
            } else if (evt.getSource() == siglaEmissorField) {
                CadServidor.this.onEmissorFocusLost(evt);
            } else if (evt.getSource() == situacaoComboBox) {
                CadServidor.this.onSituacaoFocusLost(evt);
            } else if (evt.getSource() == numeroOrgaoClasseField) {
                CadServidor.this.onNumeroOrgaoFocusLost(evt);
            } else if (evt.getSource() == ufOrgaoComboBox) {
                CadServidor.this.onUfOrgaoFocusLost(evt);
            }
        }
    }// </editor-fold>


    /**
     * Handles Salvar in two modes. With a removal flagged by Remover it calls excluir. Otherwise
     * it copies the fields into a Servidor, hands it to the DAO, calls persistir, marks the form
     * changed, and validates before calling inserir or atualizar. On success it marks the form
     * unchanged, writes the success message and makes sure a transaction is active; failures are
     * logged, reported to errorLog and shown in mensagemField.
     */
    private void save(ActionEvent event) {
        try {
            if(!persistence.removendo){
                // A new entity is created only for a new record that has none yet. On the first
                // save after Novo, novoRegistro is true and servidor is null, so a new Servidor is
                // made. If validar rejects it, the method returns with servidor set and
                // novoRegistro still true, so the next save takes the else branch and reuses the
                // same object through getSelected, which is set below.
                if(novoRegistro && servidor == null){
                    servidor = new Servidor();
                } else {
                    servidor = this.persistence.getSelected();
                }
             
                // Only the exact empty string maps to null here, while the other text fields are
                // trimmed before the check.
                if(!nomeField.getText().equals("")){
                    servidor.setNome(nomeField.getText());
                }else{
                    servidor.setNome(null);
                }
                
                // Blank or whitespace-only text stores null; otherwise the untrimmed text is
                // stored, so " 123 " keeps its spaces. The same rule repeats for the other text
                // fields below.
                if(!matriculaField.getText().trim().equals("")){
                    servidor.setMatricula(matriculaField.getText());
                }else{
                    servidor.setMatricula(null);
                }
                
                // Trim also turns a masked field that shows only its placeholders, which are
                // spaces by default in MaskFormatter, into an empty string.
                if(!cpfField.getText().trim().equals("")){
                    servidor.setCpf(cpfField.getText());
                }else{
                    servidor.setCpf(null);
                }
                
                // With no selection, as after disableFields, the entity's sexo is left untouched
                // rather than cleared; otherwise Masculino becomes M and Feminino becomes F.
                if(sexoComboBox.getSelectedItem() != null){
                   servidor.setSexo(sexoComboBox.getSelectedItem().toString().substring(0, 1));    
                }        
                
                if(!rgField.getText().trim().equals("")){
                    servidor.setRg(rgField.getText());
                }else{
                    servidor.setRg(null);
                }
                
                if(!siglaEmissorField.getText().trim().equals("")){
                    servidor.setSiglaEmissor(siglaEmissorField.getText());
                }else{
                    servidor.setSiglaEmissor(null);
                }
                
                // A null selection leaves the entity's UF as it was. The same holds for situação
                // and for the órgão de classe UF below.
                if(ufComboBox.getSelectedItem()!=null){
                    servidor.setUf((CodigoUF)ufComboBox.getSelectedItem());
                }
                
                // Dates are copied directly, so an empty picker writes null.
                servidor.setDataNascimento(dataNascimentoPicker.getDate());
                servidor.setDataObito(dataObitoPicker.getDate());
                
                if(!tituloEleitorField.getText().trim().equals("")){
                    servidor.setTituloEleitor(tituloEleitorField.getText());
                }else{
                    servidor.setTituloEleitor(null);
                }
                if(situacaoComboBox.getSelectedItem()!= null){
                    servidor.setSituacaoFuncional((TipoSituacaoFuncional)situacaoComboBox.getSelectedItem());
                }
                
                if(!cpfMaeField.getText().trim().equals("")){
                    servidor.setCpfMae(cpfMaeField.getText());
                }else{
                    servidor.setCpfMae(null);
                }
               
                if(!nomeMaeField.getText().trim().equals("")){                
                    servidor.setNomeMae(nomeMaeField.getText());
                }else{
                    servidor.setNomeMae(null);
                }
                
                if(!cpfPaiField.getText().trim().equals("")){
                    servidor.setCpfPai(cpfPaiField.getText());
                }else{
                    servidor.setCpfPai(null);
                }
             
                if(!nomePaiField.getText().trim().equals("")){
                    servidor.setNomePai(nomePaiField.getText());
                }else{
                    servidor.setNomePai(null);
                }
                
                if(!numeroOrgaoClasseField.getText().trim().equals("")){
                    servidor.setNumeroOrgaoClasse(numeroOrgaoClasseField.getText());
                }else{
                    servidor.setNumeroOrgaoClasse(null);
                }
                
                if(!nomeOrgaoClasseField.getText().trim().equals("")){
                    servidor.setNomeOrgaoClasse(nomeOrgaoClasseField.getText());
                }else{
                    servidor.setNomeOrgaoClasse(null);
                }
                
                if(ufOrgaoComboBox.getSelectedItem()!= null){
                    servidor.setUfOrgaoClasse((CodigoUF)ufOrgaoComboBox.getSelectedItem());
                }
             
                if(!matriculaOrigemField.getText().trim().equals("")){
                    servidor.setMatriculaServidorOrigem(matriculaOrigemField.getText());
                }else{
                    servidor.setMatriculaServidorOrigem(null);
                }
                
                if(!nomeOrigemField.getText().trim().equals("")){
                    servidor.setNomeServidorOrigem(nomeOrigemField.getText());
                }else{
                    servidor.setNomeServidorOrigem(null);
                }
                
                // From here on the DAO's selection is this entity, which is also what the next
                // save reads in the non-new branch.
                persistence.setSelected(servidor);
                
                // Persistir, the addition to servidores and the changed flag all happen before
                // validar. A record that validar rejects has therefore already been added to the
                // list, and the form stays marked as changed.
                persistence.persistir();
                servidores.add(this.persistence.getSelected());
                super.setAlterado(true);
                // A non-null message means the data is invalid. It is shown in a dialog, and the
                // method returns with the transaction still active and novoRegistro unchanged.
                String erro = persistence.validar();
                if (erro != null) {
                    JOptionPane.showMessageDialog(this, erro, "Dados incorretos", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                /*
                 *  Efetiva a transação caso não haja erros de validação.
                 */
                if(novoRegistro){
                    // The first successful save of a new record inserts it and then clears
                    // novoRegistro, so any further save of the same entity goes to atualizar.
                    persistence.inserir();
                    novoRegistro = false;
                }else{
                    persistence.atualizar();
                }
            }else{
                // This removal branch is reached only after Remover has set removendo. The flag is
                // cleared afterwards so that the next Salvar edits again.
                persistence.excluir();
                persistence.removendo = false;
            }
            // Reached after excluir, inserir or atualizar returns without throwing.
            super.setAlterado(false);
            mensagemField.setText("Transa\u00e7\u00e3o conclu\u00edda com sucesso.");
            // If the DAO call ended the transaction, a new one is begun so that later saves and
            // the rollback in close have an active transaction to work with.
            if(!persistence.getEntityManager().getTransaction().isActive()){
                persistence.getEntityManager().getTransaction().begin();
            }
        } catch (RollbackException e) {
            e.printStackTrace();
            //lançar auditoria
            logger.error(getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            errorLog.registrarErro(getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            mergeServidores();
            mensagemField.setText("N\u00e3o foi poss\u00edvel efetivar opera\u00e7\u00e3o.");
        }catch(PersistenceException e){
            e.printStackTrace();
            // The dialog appears only when the direct cause is exactly Hibernate's
            // ConstraintViolationException: getClass().equals does not match a subclass, and a
            // cause nested one level deeper is not inspected. The generic failure message is
            // written either way.
            if(e.getCause() != null && e.getCause().getClass().equals(ConstraintViolationException.class)){
                 JOptionPane.showMessageDialog(this, "Aten\u00e7\u00e3o! Voc\u00ea est\u00e1 duplicando um registro j\u00e1 cadastrado.", 
                        "Duplica\u00e7\u00e3o n\u00e3o permitida...", 
                        JOptionPane.ERROR_MESSAGE);
            }
            super.setAlterado(false);
            //lançar auditoria
            logger.error(getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            errorLog.registrarErro(getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            mensagemField.setText("N\u00e3o foi poss\u00edvel efetivar opera\u00e7\u00e3o.");
        } catch (Exception e) {
            e.printStackTrace();
            super.setAlterado(false);
            //lançar auditoria
            logger.error(getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            errorLog.registrarErro(getClass().getName() + " - metodo jBtSalvarActionPerformed", e);
            mensagemField.setText("N\u00e3o foi poss\u00edvel efetivar opera\u00e7\u00e3o.");
        }
    }

    /**
     * Fechar proceeds only when podeProsseguir returns true. It clears instance, refreshes the
     * opening panel's list, rolls back all uncommitted work, begins a new transaction so the
     * shared entity manager stays in one, clears a pending removal, and then closes through
     * fechar.
     */
    private void close(ActionEvent evt) {
        if (super.podeProsseguir()) {
            CadServidor.instance = null;
            mainWindow.refreshServidores();
            // Rollback throws IllegalStateException when no transaction is active, so this step
            // relies on the constructor and save keeping one open.
            persistence.getEntityManager().getTransaction().rollback();
            persistence.getEntityManager().getTransaction().begin();
            persistence.removendo = false;
            super.fechar();
        }
    }

    // Tratadores dos campos chamados pelo EventHandler; por ora não fazem nada.
    private void onNomeAction(ActionEvent evt) {
    }

    private void onCpfAction(ActionEvent evt) {
    }

    private void onCpfFocusLost(FocusEvent evt) {
         
    }

    private void onSexoAction(ActionEvent evt) {
    }

    private void onRgAction(ActionEvent evt) {
    }

    private void onRgFocusLost(FocusEvent evt) {
         
    }

    private void onEmissorAction(ActionEvent evt) {
    }

    private void onEmissorFocusLost(FocusEvent evt) {
         
    }

    private void onCpfMaeAction(ActionEvent evt) {
    }

    private void onNomeMaeAction(ActionEvent evt) {
    }

  
    /**
     * Remover only flags the removal through marcarRemocao and marks the form changed; nothing is
     * deleted until Salvar runs the removendo branch of save. Fechar, or closing the window,
     * before that clears the flag and rolls back.
     */
    private void remove(ActionEvent event) {
        if (!super.podeProsseguir()) {
            return;
        }
        persistence.marcarRemocao();
        super.setAlterado(true);
        mensagemField.setText("Clique em 'Salvar' para efetivar a Exclus\u00e3o.");
    }

    private void onTituloAction(ActionEvent evt) {
         
    }

    private void onMatriculaOrigemAction(ActionEvent evt) {
    }

    private void onNumeroOrgaoAction(ActionEvent evt) {
         
    }

    private void onUfOrgaoAction(ActionEvent evt) {
         
    }

    private void onNumeroOrgaoFocusLost(FocusEvent evt) {
         
    }

    private void onSituacaoAction(ActionEvent evt) {
         
    }

    private void onSexoFocusLost(FocusEvent evt) {
         
    }

    private void onUfOrgaoFocusLost(FocusEvent evt) {
         
    }

    private void onSituacaoFocusLost(FocusEvent evt) {
         
    }

    /**
     * Resets the form for a new record: the text fields and both dates are cleared, and the inputs
     * plus Salvar are re-enabled. Combo selections are not reset, so a sexo, UF or situação
     * already shown is kept and saved with the new record unless it is changed.
     */
    private void novo(ActionEvent evt) {
        nomeField.setText(null);
        nomeField.setEnabled(true);
        cpfField.setText(null);
        cpfField.setEnabled(true);
        matriculaField.setText(null);
        matriculaField.setEnabled(true);
        tituloEleitorField.setText(null);
        tituloEleitorField.setEnabled(true);
        cpfPaiField.setText(null);
        cpfPaiField.setEnabled(true);
        nomeOrigemField.setText(null);
        nomeOrigemField.setEnabled(true);
        sexoComboBox.setEnabled(true);
        situacaoComboBox.setEnabled(true);
        ufOrgaoComboBox.setEnabled(true);
        cpfMaeField.setText(null);
        cpfMaeField.setEnabled(true);
        saveButton.setEnabled(true);
        matriculaOrigemField.setText(null);
        matriculaOrigemField.setEnabled(true);
        nomeMaeField.setText(null);
        nomeMaeField.setEnabled(true);
        nomeOrgaoClasseField.setText(null);
        nomeOrgaoClasseField.setEnabled(true);
        nomePaiField.setText(null);
        nomePaiField.setEnabled(true);
        numeroOrgaoClasseField.setText(null);
        numeroOrgaoClasseField.setEnabled(true);
        rgField.setText(null);
        rgField.setEnabled(true);
        siglaEmissorField.setText(null);
        siglaEmissorField.setEnabled(true);
        ufComboBox.setEnabled(true);
        dataNascimentoPicker.setEnabled(true);
        dataNascimentoPicker.setDate(null);
        dataObitoPicker.setEnabled(true);
        dataObitoPicker.setDate(null);
        // With servidor null and novoRegistro true, the next save creates a new Servidor instead
        // of reusing the DAO's selection.
        servidor = null;
        novoRegistro = true;
        persistence.removendo = false; // um 'Remover' pendente não vale para o novo registro
        // Matches the constructor's new-record branch: no original CPF and not in alterando mode.
        persistence.setCpfOriginal(null);
        persistence.setAlterando(false);
        
    }

    /**
     * Empty hook that the constructor calls after configurar.
     */
    private void configure() {
    }

    /**
     * Este evento é executado assim que a primeira janela construida.
     */
    public void onLoad() {
    }

    /**
     * Attaches cleanup to whichever window hosts the form: the dialog when there is one, otherwise
     * the frame; if neither exists, no listener is added. Closing the window repeats Fechar's
     * cleanup, but without the podeProsseguir check and without calling fechar.
     */
    @Override
    public void adicionarListenerJanela() {
        if (super.getDialog() != null) {
            super.getDialog().addWindowListener(new java.awt.event.WindowAdapter() {

                public void windowClosing(java.awt.event.WindowEvent evt) {
                    CadServidor.instance = null;     
                    mainWindow.refreshServidores();
                    // Same rollback and restart as in close, so edits that were never saved are
                    // discarded when the window is closed directly.
                    persistence.getEntityManager().getTransaction().rollback();
                    persistence.getEntityManager().getTransaction().begin();
                    persistence.removendo = false;
                }
            });
        } else if (super.getFrame() != null) {
            super.getFrame().addWindowListener(new java.awt.event.WindowAdapter() {

                public void windowClosing(java.awt.event.WindowEvent evt) {
                    CadServidor.instance = null;
                    mainWindow.refreshServidores();
                    persistence.getEntityManager().getTransaction().rollback();
                    persistence.getEntityManager().getTransaction().begin();
                    persistence.removendo = false;
                }
            });
        }
    }

     // Variables declaration

    private JButton closeButton;                     
    private JButton novoButton;                      
    private JButton removeButton;                    
    private JButton saveButton;                      
    /**
     * The four combo fields are declared without a type argument, so their getSelectedItem results
     * are cast where they are used, as save does for CodigoUF and TipoSituacaoFuncional.
     */
    private JComboBox sexoComboBox;                     
    private JComboBox situacaoComboBox;                 
    private JComboBox ufOrgaoComboBox;                  
    private JComboBox ufComboBox;                       
    private JFormattedTextField cpfPaiField;                       
    private JFormattedTextField matriculaField;                    
    private JFormattedTextField tituloEleitorField;                
    private JTextField nomeOrigemField;                   
    private JLabel sexoLabel;
    private JLabel maeLabel;
    private JLabel paiLabel;
    private JLabel numeroOrgaoLabel;
    private JLabel nomeOrgaoLabel;
    private JLabel ufOrgaoLabel;
    private JLabel matriculaOrigemLabel;
    private JLabel nomeOrigemLabel;
    private JLabel rgLabel;
    private JLabel emissorLabel;
    private JLabel ufLabel;
    private JLabel dataNascimentoLabel;
    private JLabel dataObitoLabel;
    private JLabel tituloLabel;
    private JLabel situacaoLabel;
    private JPanel dadosPanel;
    private JPanel filiacaoPanel;
    private JPanel orgaoClassePanel;
    private JPanel origemPanel;
    private JFormattedTextField cpfField;
    private JFormattedTextField cpfMaeField;
    private JTextField matriculaOrigemField;
    private JTextField mensagemField;
    private JTextField nomeField;
    private JTextField nomeMaeField;
    private JTextField nomeOrgaoClasseField;
    private JTextField nomePaiField;
    private JTextField numeroOrgaoClasseField;
    private JTextField rgField;
    private JTextField siglaEmissorField;
    private JXDatePicker dataNascimentoPicker;
    private JXDatePicker dataObitoPicker;

    /**
     * Observable list of the Servidor entities loaded in matrícula order. Save appends the saved
     * entity, and mergeServidores replaces its contents in place.
     */
    private List<Servidor> servidores;
    private List<TipoSituacaoFuncional> situacoes;
    /**
     * Shared item list of both UF combos, ordered by id.
     */
    private List<CodigoUF> ufs;
    private JLabel cpfLabel;
    private JLabel nomeLabel;
    private JLabel matriculaLabel;
    private Query ufQuery;
    private Query servidorQuery;
    private Query situacaoQuery;
    /**
     * Holds the combo bindings, which are bound once at the end of initComponents.
     */
    private BindingGroup bindingGroup;

    /**
     * Replaces each list entry with the instance returned by merge, which is the one managed by
     * the entity manager. It then clears and refills the same list object so that its observers
     * see the change. The loop reads servidores completely before the list is cleared.
     */
    private void mergeServidores() {
        List<Servidor> merged = new ArrayList<>(servidores.size());
        for (Servidor servidorAtual : servidores) {
           merged.add(persistence.getEntityManager().merge(servidorAtual));
        }
        this.servidores.clear();
        this.servidores.addAll(merged);
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {   
        // Uses the month and year constructor, which neither begins a transaction nor calls
        // initComponents before setVisible.
        CadServidor cadastro = new CadServidor(1, 2011);
        cadastro.setVisible(true);
    }


    /**
     * Gives callers direct access to the Remover button component.
     */
    public JButton getRemoveButton() {
        return removeButton;
    }

}
