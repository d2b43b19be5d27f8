/*
 * Builds a Swing window that exports chosen tables of a local Derby database into binary files
 * packed in one zip, and that writes a database configuration object to the working directory. The
 * user sets the Derby folder and credentials on the settings tab, collects table names in
 * selectedTables with the add button, and picks a target folder. The generate button then opens a
 * fresh JPA factory with those values, has DataFileUtils export each table, zips the results with
 * ZipArchiver and deletes the loose files. The entity manager fields are replaced on every
 * generation, and each step's messages go to the log tab.
 */
package br.gov.pe.tce.sagres.geradordados;

import br.gov.pe.tce.sagres.entity.ConfigDB;
import br.gov.pi.tce.sagres.utils.DataFileUtils;
import br.gov.pi.tce.sagres.utils.ZipArchiver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Every handler below runs on the event dispatch thread, so the export and zipping in
 * generateFiles hold the window until they finish.
 */
public class GeradorDados extends javax.swing.JFrame {

    /**
     * Opened by connectDatabase and used through entityManager by generateFiles; each new
     * connection first closes the factory left open by the previous one, so at most one factory
     * from this window is open at a time.
     */
    private EntityManagerFactory entityManagerFactory;
    /**
     * Created from the current factory in connectDatabase and handed to DataFileUtils.exportTable
     * for every table; it is replaced on each connection.
     */
    private EntityManager entityManager;
    private JButton addButton;
    private JButton generateFilesButton;
    private JButton saveLocationButton;
    private JButton browseButton;
    private JButton generateDbConfigButton;
    private JComboBox databaseTypeComboBox;
    private JComboBox tableComboBox;
    private JLabel titleLabel;
    private JLabel urlLabel;
    private JLabel tableLabel;
    private JLabel addressLabel;
    private JLabel exclusiveUseLabel;
    private JLabel databaseLabel;
    private JLabel userLabel;
    private JLabel passwordLabel;
    private JList tablesList;
    private JPasswordField passwordField;
    private JPanel initialBasePanel;
    private JPanel dbConfigPanel;
    private JPanel configPanel;
    private JPanel derbyPanel;
    private JPanel generateDataPanel;
    private JPanel logPanel;
    private JScrollPane descriptionScrollPane;
    private JScrollPane tablesScrollPane;
    private JScrollPane logScrollPane;
    private JTextArea logTextArea;
    private JTextField addressTextField;
    private JTextField urlTextField;
    private JTextField userTextField;
    private JTabbedPane mainTabbedPane;
    private JTabbedPane innerTabbedPane;
    private JTextArea descriptionTextArea;
    /**
     * Table names chosen on the base tab, in the order they were added and without duplicates;
     * addTable only grows it, and generateFiles exports it in this order.
     */
    private List<String> selectedTables;

    public GeradorDados() {
        initComponents();
        // Centring uses the size that pack() set at the end of initComponents, so this call must
        // come after it.
        this.setLocationRelativeTo(null);
    }

    private void initComponents() {
        // Created before any listener is attached, so addTable and generateFiles always find a
        // list, even if nothing was added yet.
        this.selectedTables = new ArrayList<String>();

        mainTabbedPane = new JTabbedPane();

        configPanel = new JPanel();
        derbyPanel = new JPanel();
        userLabel = new JLabel();
        passwordLabel = new JLabel();
        userTextField = new JTextField();
        urlLabel = new JLabel();
        urlTextField = new JTextField();
        passwordField = new JPasswordField();
        browseButton = new JButton();

        generateDataPanel = new JPanel();
        innerTabbedPane = new JTabbedPane();
        initialBasePanel = new JPanel();

        titleLabel = new JLabel();
        tableComboBox = new JComboBox();
        tableLabel = new JLabel();
        generateFilesButton = new JButton();
        descriptionScrollPane = new JScrollPane();
        descriptionTextArea = new JTextArea();
        addressTextField = new JTextField();
        addressLabel = new JLabel();
        saveLocationButton = new JButton();
        exclusiveUseLabel = new JLabel();
        tablesScrollPane = new JScrollPane();
        tablesList = new JList();
        addButton = new JButton();
        dbConfigPanel = new JPanel();
        databaseTypeComboBox = new JComboBox();
        databaseLabel = new JLabel();
        generateDbConfigButton = new JButton();

        logPanel = new JPanel();
        logScrollPane = new JScrollPane();
        logTextArea = new JTextArea();

        // Closing the window ends the whole JVM, not only this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Gerador de Dados de Exportação");

        derbyPanel.setBorder(BorderFactory.createTitledBorder("Base de Dados Derby"));

        userLabel.setText("Usuário:");
        passwordLabel.setText("Senha:");
        // generateFiles reads these prefilled values as they stand; if the user empties the user
        // or password field, connectDatabase puts its own defaults back.
        userTextField.setText("usr_tce_sagres");

        urlLabel.setText("Url:");
        // The folder typed here is appended after jdbc:derby: in connectDatabase, so it must name
        // the Derby database directory itself; this default gives
        // jdbc:derby:C:\SagresProjeto\bSagres2011\SagresFolha\baseInicial.
        urlTextField.setText("C:\\SagresProjeto\\bSagres2011\\SagresFolha\\baseInicial");
        // Pressing Enter calls an empty method; the field's text is read only when generateFiles
        // runs.
        urlTextField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onUrlFieldAction(evt);
            }
        });
        passwordField.setText("<db-password>");

        browseButton.setText("...");
        browseButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                browseDatabase(evt);
            }
        });

        // Labels share one column and inputs another; the URL field stretches while the browse
        // button keeps its own width beside it.
        GroupLayout derbyPanelLayout = new GroupLayout(derbyPanel);
        derbyPanel.setLayout(derbyPanelLayout);
        derbyPanelLayout.setHorizontalGroup(
                derbyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(derbyPanelLayout.createSequentialGroup().addContainerGap().addGroup(derbyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(urlLabel).addComponent(userLabel).addComponent(passwordLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 23, Short.MAX_VALUE).addGroup(derbyPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(passwordField).addComponent(userTextField).addGroup(derbyPanelLayout.createSequentialGroup().addComponent(urlTextField, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(browseButton))).addContainerGap()));
        derbyPanelLayout.setVerticalGroup(
                derbyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(derbyPanelLayout.createSequentialGroup().addContainerGap().addGroup(derbyPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(urlLabel).addGroup(derbyPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(urlTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(browseButton))).addGap(10, 10, 10).addGroup(derbyPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(userLabel).addComponent(userTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(derbyPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(passwordLabel).addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GroupLayout configPanelLayout = new GroupLayout(configPanel);
        configPanel.setLayout(configPanelLayout);
        configPanelLayout.setHorizontalGroup(
                configPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(configPanelLayout.createSequentialGroup().addContainerGap().addComponent(derbyPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        configPanelLayout.setVerticalGroup(
                configPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(configPanelLayout.createSequentialGroup().addContainerGap().addComponent(derbyPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(344, Short.MAX_VALUE)));

        mainTabbedPane.addTab("Configurações", configPanel);

        titleLabel.setFont(new java.awt.Font("Dialog", 1, 18));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("Utilitário Gerador de Arquivo Binário");

        tableComboBox.setModel(new DefaultComboBoxModel(new String[]{"Todos", "CadastroGeral", "ClasseImportacao", "ClasseExportacao", "ControleTabela", "CodigoBanco", "CodigoUF", "CodigoUGestora", "CodigoUGestoraAdm", "Cvd", "TipoAdministracao", "TipoVinculo", "TipoEscolaridade", "TipoFolha", "TipoRegimeTrabalho", "TipoRegimePrevidenciario", "TipoAtoPessoal", "TipoMotivoInativacao", "TipoFonteRecurso", "TipoRelacaoParentesco", "TipoSituacaoFuncional", "UnidadeGestora", "UnidadeGestoraAdm", "VersaoBanco"}));
        // onTableSelected is empty, so choosing an item changes nothing; a table is added only
        // when the add button is pressed.
        tableComboBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onTableSelected(evt);
            }
        });

        tableLabel.setText("Tabela:");

        generateFilesButton.setText("Gerar Arquivos");
        generateFilesButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                generateFiles(evt);
            }
        });

        descriptionTextArea.setBackground(new java.awt.Color(238, 238, 238));
        descriptionTextArea.setColumns(20);
        descriptionTextArea.setEditable(false);
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setRows(5);
        descriptionTextArea.setText("Esta rotina lê as tabelas adicionadas na lista acima, e gera um arquivo compactado com o nome de ExportacaoDados.zip contendo os arquivos binários com extensão .dat que contém os dados das tabelas. Este arquivo será usado pelo sistema para injeção na base do cliente.");
        descriptionTextArea.setWrapStyleWord(true);
        descriptionScrollPane.setViewportView(descriptionTextArea);

        // Not editable, so the save folder changes only through chooseSaveDirectory; generateFiles
        // reads it when its button is pressed.
        addressTextField.setEditable(false);
        addressTextField.setText("C:\\SagresProjeto\\bSagres2011\\SagresFolha");
        addressTextField.setBorder(BorderFactory.createEtchedBorder());

        addressLabel.setText("Endereço:");

        saveLocationButton.setText("Salvar Em");
        saveLocationButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                chooseSaveDirectory(evt);
            }
        });

        exclusiveUseLabel.setFont(new java.awt.Font("Dialog", 1, 18));
        exclusiveUseLabel.setHorizontalAlignment(SwingConstants.CENTER);
        exclusiveUseLabel.setText("Uso Exclusivo do Órgão Exemplo");

        tablesScrollPane.setViewportView(tablesList);

        addButton.setText("Adicionar");
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                addTable(evt);
            }
        });

        GroupLayout initialBasePanelLayout = new GroupLayout(initialBasePanel);
        initialBasePanel.setLayout(initialBasePanelLayout);
        initialBasePanelLayout.setHorizontalGroup(
                initialBasePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 460, Short.MAX_VALUE).addGroup(initialBasePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(initialBasePanelLayout.createSequentialGroup().addContainerGap().addGroup(initialBasePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(descriptionScrollPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE).addComponent(tablesScrollPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE).addComponent(exclusiveUseLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE).addComponent(titleLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.LEADING, initialBasePanelLayout.createSequentialGroup().addGroup(initialBasePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(addressLabel).addComponent(tableLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(initialBasePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(tableComboBox, 0, 302, Short.MAX_VALUE).addComponent(addressTextField, GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(initialBasePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(saveLocationButton).addComponent(addButton))).addComponent(generateFilesButton)).addContainerGap())));
        initialBasePanelLayout.setVerticalGroup(
                initialBasePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 436, Short.MAX_VALUE).addGroup(
                initialBasePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(initialBasePanelLayout.createSequentialGroup().addContainerGap().addComponent(titleLabel).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(exclusiveUseLabel).addGap(18, 18, 18).addGroup(initialBasePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(addressTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(addressLabel).addComponent(saveLocationButton)).addGap(18, 18, 18).addGroup(initialBasePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(tableLabel).addComponent(tableComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(addButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(tablesScrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(generateFilesButton).addGap(18, 18, 18).addComponent(descriptionScrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap())));

        innerTabbedPane.addTab("Base Inicial", initialBasePanel);

        // generateDbConfig checks only for index 0; any other index, here just the second entry,
        // produces the non-embedded configuration.
        databaseTypeComboBox.setModel(new DefaultComboBoxModel(new String[]{"Derby", "Sql Server"}));

        databaseLabel.setText("Base de Dados:");

        generateDbConfigButton.setText("Gerar");
        generateDbConfigButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                generateDbConfig(evt);
            }
        });

        GroupLayout dbConfigPanelLayout = new GroupLayout(dbConfigPanel);
        dbConfigPanel.setLayout(dbConfigPanelLayout);
        dbConfigPanelLayout.setHorizontalGroup(
                dbConfigPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(dbConfigPanelLayout.createSequentialGroup().addContainerGap().addGroup(dbConfigPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(databaseLabel).addGroup(GroupLayout.Alignment.TRAILING, dbConfigPanelLayout.createSequentialGroup().addComponent(databaseTypeComboBox, 0, 375, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(generateDbConfigButton))).addContainerGap()));
        dbConfigPanelLayout.setVerticalGroup(
                dbConfigPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(dbConfigPanelLayout.createSequentialGroup().addContainerGap().addComponent(databaseLabel).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(dbConfigPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(databaseTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(generateDbConfigButton)).addContainerGap(377, Short.MAX_VALUE)));

        innerTabbedPane.addTab("Configuraçao DB", dbConfigPanel);

        GroupLayout generateDataPanelLayout = new GroupLayout(generateDataPanel);
        generateDataPanel.setLayout(generateDataPanelLayout);
        generateDataPanelLayout.setHorizontalGroup(
                generateDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(generateDataPanelLayout.createSequentialGroup().addContainerGap().addComponent(innerTabbedPane, GroupLayout.DEFAULT_SIZE, 465, Short.MAX_VALUE).addContainerGap()));
        generateDataPanelLayout.setVerticalGroup(
                generateDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(generateDataPanelLayout.createSequentialGroup().addContainerGap().addComponent(innerTabbedPane, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE).addContainerGap()));

        mainTabbedPane.addTab("Gerar Dados", generateDataPanel);

        logTextArea.setColumns(20);
        logTextArea.setRows(5);
        logScrollPane.setViewportView(logTextArea);
        GroupLayout logPanelLayout = new GroupLayout(logPanel);
        logPanel.setLayout(logPanelLayout);
        logPanelLayout.setHorizontalGroup(
                logPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(logPanelLayout.createSequentialGroup().addContainerGap().addComponent(logScrollPane, GroupLayout.DEFAULT_SIZE, 465, Short.MAX_VALUE).addContainerGap()));
        logPanelLayout.setVerticalGroup(
                logPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(logPanelLayout.createSequentialGroup().addContainerGap().addComponent(logScrollPane, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE).addContainerGap()));

        mainTabbedPane.addTab("Log do Sistema", logPanel);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(mainTabbedPane, GroupLayout.DEFAULT_SIZE, 490, Short.MAX_VALUE).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(mainTabbedPane).addContainerGap()));

        // pack sizes the frame from the preferred sizes of the layouts above; the constructor
        // centres it afterwards.
        pack();
    }

    /**
     * Runs the export in order: build the target path, reconnect to Derby with the current field
     * values, export each selected table to a file, zip the files and report. With an empty
     * selection the loop is skipped and compress is called with an empty array.
     */
    private void generateFiles(ActionEvent evt) {
        // On Windows this path carries doubled backslashes and a trailing separator, ready for the
        // zip name to be appended in createZipFile.
        String path = buildDirectoryPath(addressTextField.getText());

        List<File> arquivos = new ArrayList<File>();

        try {
            // A new factory is built on every press, so edits to the URL, user or password apply
            // without a restart; connectDatabase declares no checked exception, so its failures
            // reach the generic Exception handler.
            connectDatabase(userTextField.getText(), new String(passwordField.getPassword()), urlTextField.getText());
            for (String tableName : selectedTables) {
                // Each file is recorded as soon as it is written, so when a later table fails the
                // files already exported are still in the list and get deleted in the finally
                // block.
                arquivos.add(DataFileUtils.exportTable(tableName, path, entityManager));
                appendLog("Arquivo " + tableName + " gerado com sucesso!!");
            }

            // createZipFile deletes the files once compress succeeds; the finally loop then finds
            // them gone, and File.delete simply returns false.
            createZipFile(arquivos, path);

            JOptionPane.showMessageDialog(this, "Arquivo gerado com sucesso!", "Sucesso...",
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException e) {
            // IOException comes from exporting or zipping; the stack trace goes to the console and
            // the message to the log tab before the dialog.
            e.printStackTrace();
            appendLog(e.getMessage());
            JOptionPane.showMessageDialog(this, "Não foi possível criar o diretorio Dados. Verifique as permissões de acesso a esta pasta.",
                    "Erro...", JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            // Catches every other failure, including runtime errors from opening the database or
            // from the export, so the window stays usable after an error.
            e.printStackTrace();
            appendLog(e.getMessage());
            JOptionPane.showMessageDialog(this, "Não foi possível criar o arquivo com os dados. Verifique a exceção gerada no Log do Sistema.",
                    "Erro...", JOptionPane.ERROR_MESSAGE);
        } finally {
            for (File f : arquivos) {
                f.delete(); // numa falha, os arquivos já gerados não ficam na pasta
            }
        }
    }

    /**
     * Packs every exported file into ExportacaoDados.zip in the given folder, then deletes the
     * originals. The path must already end with a separator, as buildDirectoryPath leaves it:
     * C:\Out becomes C:\\Out\\ and the zip path C:\\Out\\ExportacaoDados.zip.
     */
    private void createZipFile(List<File> arquivos, String path) throws ZipException, IOException {
        ZipArchiver zip = new ZipArchiver();

        zip.compress(new File(path + "ExportacaoDados.zip"), arquivos.toArray(new File[0]));

        // Deletion happens only if compress returned normally; if it throws, the caller's finally
        // block removes the files instead.
        for (File f : arquivos) {
            f.delete();
        }
    }

    /**
     * Lets the user pick one folder for the zip; cancelling or closing the dialog keeps the
     * previous address. Unlike browseDatabase, the dialog opens in the chooser's default
     * directory.
     */
    private void chooseSaveDirectory(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        chooser.setApproveButtonText("Escolher");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle("Selecione o destino onde o arquivo com os dados será salvo");
        chooser.setMultiSelectionEnabled(false);
        int result = chooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            addressTextField.setText(chooser.getSelectedFile().getPath());
        }
    }

    private void addTable(ActionEvent evt) {
        if (tableComboBox.getSelectedIndex() == 0) {
            for (int i = 1; i < tableComboBox.getItemCount(); i++) {
                if (!selectedTables.contains(tableComboBox.getItemAt(i)))
                selectedTables.add((String) tableComboBox.getItemAt(i));
            }
        } else if (!selectedTables.contains(tableComboBox.getSelectedItem())) {
            selectedTables.add((String) tableComboBox.getSelectedItem());
        }

        // toArray builds a new array, so the JList shows a snapshot and must be refreshed here
        // after every change.
        tablesList.setListData(selectedTables.toArray());
    }

    /**
     * Builds one of two fixed ConfigDB objects from the chosen database type and saves it with
     * DataFileUtils.saveObject under the name configDB; nothing typed on the settings tab is used.
     */
    private void generateDbConfig(ActionEvent evt) {
        Object configDB = null;

        if (databaseTypeComboBox.getSelectedIndex() == 0) {
            configDB = createEmbeddedConfig();
        } else {
            configDB = createSqlServerConfig();
        }

        try {
            // The folder is user.dir plus the platform separator, so the file goes where the
            // program was started, not into the address chosen on the base tab.
            DataFileUtils.saveObject(System.getProperty("user.dir") + System.getProperty("file.separator"), "configDB", configDB);
        } catch (IOException ex) {
            ex.printStackTrace();
            appendLog(ex.getMessage());
            JOptionPane.showMessageDialog(this, "Não foi possível criar o arquivo configDB.dat. Verifique a exceção gerada no Log do Sistema.",
                    "Erro...", JOptionPane.ERROR_MESSAGE);
            // Returning here keeps the success dialog from appearing after a failed save.
            return;
        }

        JOptionPane.showMessageDialog(this, "Arquivo gerado com sucesso!", "Sucesso...",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Opens the chooser in the folder currently typed in the URL field, if any, and copies the
     * chosen directory back into that field for connectDatabase to read.
     */
    private void browseDatabase(ActionEvent event) {
        JFileChooser chooser = new JFileChooser();
        chooser.setApproveButtonText("Escolher");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (!urlTextField.getText().equals("")) {
            chooser.setCurrentDirectory(new File(urlTextField.getText()));
        }
        chooser.setDialogTitle("Banco de dados local do Derby");
        chooser.setMultiSelectionEnabled(false);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            urlTextField.setText(chooser.getSelectedFile().getPath());
        }
    }

    /**
     * Bound to the table combo box but empty, so selection alone changes no state.
     */
    private void onTableSelected(ActionEvent evt) {
    }

    private void onUrlFieldAction(ActionEvent evt) {
    }

    /**
     * Returns a configuration for embedded Derby: one Hibernate property map for the main database
     * and one for each UG database. Both URLs carry create=true, so Derby creates a missing
     * database, and hbm2ddl.auto=update lets Hibernate adjust the schema at startup.
     */
    private ConfigDB createEmbeddedConfig() {
        ConfigDB configDB = new ConfigDB();

        configDB.setBancoEmbutido(true);
        configDB.setUsuario("usr_tce_sagres");
        configDB.setSenha("<db-password>");
        configDB.setNomeSGBD("Derby");

        Map<String, String> params = new HashMap<String, String>();
        params.put("hibernate.connection.driver_class", "org.apache.derby.jdbc.EmbeddedDriver");
        // A relative database path, which Derby resolves against derby.system.home, or against the
        // working directory when that property is not set.
        params.put("hibernate.connection.url", "jdbc:derby:Banco/Sagres;create=true;user=usr_tce_sagres;password=<db-password>");
        params.put("connection.provider_class", "org.hibernate.connection.C3P0ConnectionProvider");
        params.put("hibernate.dialect", "org.hibernate.dialect.DerbyDialect");
        params.put("hibernate.hbm2ddl.auto", "update");
        // The pool settings repeat in both maps and in the other configuration; change them
        // together to keep all the databases alike.
        params.put("hibernate.c3p0.max_size", "20");
        params.put("hibernate.c3p0.min_size", "1");
        params.put("hibernate.c3p0.timeout", "5000");
        params.put("hibernate.c3p0.max_statements", "100");
        params.put("hibernate.c3p0.idle_test_period", "3000");

        configDB.setParametrosBancoPrincipal(params);

        Map<String, String> paramsBancoUG = new HashMap<String, String>();
        // {codigoUG} appears twice and is stored literally; this method does not fill it in, so
        // whatever reads this map must replace both occurrences.
        paramsBancoUG.put("hibernate.connection.url", "jdbc:derby:{codigoUG}/Banco/{codigoUG};create=true;user=usr_tce_sagres;password=<db-password>");
        paramsBancoUG.put("hibernate.connection.driver_class", "org.apache.derby.jdbc.EmbeddedDriver");
        paramsBancoUG.put("connection.provider_class", "org.hibernate.connection.C3P0ConnectionProvider");
        paramsBancoUG.put("hibernate.dialect", "org.hibernate.dialect.DerbyDialect");
        paramsBancoUG.put("hibernate.hbm2ddl.auto", "update");
        paramsBancoUG.put("hibernate.c3p0.max_size", "20");
        paramsBancoUG.put("hibernate.c3p0.min_size", "1");
        paramsBancoUG.put("hibernate.c3p0.timeout", "5000");
        paramsBancoUG.put("hibernate.c3p0.max_statements", "100");
        paramsBancoUG.put("hibernate.c3p0.idle_test_period", "3000");

        configDB.setParametrosBancoUG(paramsBancoUG);

        configDB.setSenhaArquivoZip("<zip-password>".toCharArray());

        return configDB;
    }

    /**
     * Returns the non-embedded configuration, in the same two-map shape as the embedded one, with
     * the PostgreSQL driver and dialect and the placeholders {ip}, {port} and {codigoUG} left in
     * the URLs for a later step to fill.
     */
    private ConfigDB createSqlServerConfig() {
        ConfigDB configDB = new ConfigDB();

        configDB.setBancoEmbutido(false);
        configDB.setUsuario("postgres");
        configDB.setSenha("<postgres-password>");
            configDB.setNomeSGBD("MsSqlServer");

        Map<String, String> params = new HashMap<String, String>();
        // Unlike the Derby maps, the credentials travel as separate username and password
        // properties, not inside the URL.
        params.put("hibernate.connection.url", "jdbc:postgresql://{ip}:{port}/Sagres2010Desktop");
        params.put("hibernate.connection.driver_class", "org.postgresql.Driver");
        params.put("hibernate.connection.username", "usr_tce_sagres");
        params.put("hibernate.connection.password", "<db-password>");
        params.put("connection.provider_class", "org.hibernate.connection.C3P0ConnectionProvider");
        params.put("hibernate.dialect", "org.hibernate.dialect.PostgreSQLDialect");
        params.put("hibernate.hbm2ddl.auto", "update");
        params.put("hibernate.c3p0.max_size", "20");
        params.put("hibernate.c3p0.min_size", "1");
        params.put("hibernate.c3p0.timeout", "5000");
        params.put("hibernate.c3p0.max_statements", "100");
        params.put("hibernate.c3p0.idle_test_period", "3000");

        configDB.setParametrosBancoPrincipal(params);

        Map<String, String> paramsBancoUG = new HashMap<String, String>();
        paramsBancoUG.put("hibernate.connection.url", "jdbc:postgresql://{ip}:{port}/{codigoUG}");
        paramsBancoUG.put("hibernate.connection.driver_class", "org.postgresql.Driver");
        paramsBancoUG.put("hibernate.connection.username", "usr_tce_sagres");
        paramsBancoUG.put("hibernate.connection.password", "<db-password>");
        paramsBancoUG.put("connection.provider_class", "org.hibernate.connection.C3P0ConnectionProvider");
        paramsBancoUG.put("hibernate.dialect", "org.hibernate.dialect.PostgreSQLDialect");
        paramsBancoUG.put("hibernate.hbm2ddl.auto", "update");
        paramsBancoUG.put("hibernate.c3p0.max_size", "20");
        paramsBancoUG.put("hibernate.c3p0.min_size", "1");
        paramsBancoUG.put("hibernate.c3p0.timeout", "5000");
        paramsBancoUG.put("hibernate.c3p0.max_statements", "100");
        paramsBancoUG.put("hibernate.c3p0.idle_test_period", "3000");

        configDB.setParametrosBancoUG(paramsBancoUG);

        configDB.setSenhaArquivoZip("<zip-password>".toCharArray());

        return configDB;
    }

    public static void main(String args[]) {
        // Creates and shows the frame on the event dispatch thread, where Swing expects components
        // to be built.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new GeradorDados().setVisible(true);
            }
        });
    }

    // Appends a trailing separator; on Windows every backslash is doubled
    private String buildDirectoryPath(String directory) {
        String path = null;

        if (directory == null) {
            return null;
        }

        // Any os.name that contains WINDOWS in any letter case takes this branch: C:\Out becomes
        // C:\\Out\\, while on Linux /tmp/out becomes /tmp/out/.
        if (System.getProperty("os.name").toUpperCase().contains("WINDOWS")) {
            path = directory.replace("\\", "\\\\") + "\\\\";
        } else {
            path = directory + "/";
        }

        return path;
    }

    /**
     * Rebuilds the whole log text on each call, with a blank line before every entry; a null
     * message, which getMessage can return, appears as the word null.
     */
    private void appendLog(String message) {
        logTextArea.setText(logTextArea.getText() + "\n\n" + message);
    }

    /**
     * Replaces the shared factory and entity manager with new ones for the embedded Derby database
     * at url, using the SagresPU persistence unit with these four properties overriding its own
     * settings.
     */
    private void connectDatabase(String user, String password, String url) {
        Map<String, String> properties = new HashMap<String, String>();

        // Empty fields fall back to the same user and password as the embedded configuration; a
        // value of only spaces is kept as typed.
        if (user.equals("")) {
            user = "usr_tce_sagres";
        }
        if (password.equals("")) {
            password = "<db-password>";
        }

        properties.put("hibernate.connection.username", user);
        properties.put("hibernate.connection.password", password);
        properties.put("hibernate.connection.driver_class", "org.apache.derby.jdbc.EmbeddedDriver");
        // No create=true here, unlike createEmbeddedConfig, so the folder must already hold a
        // Derby database or opening it fails.
        properties.put("hibernate.connection.url", "jdbc:derby:" + url);

        // The null check lets the first call, before any factory exists, skip the close.
        if (entityManagerFactory != null && entityManagerFactory.isOpen()) {
            entityManagerFactory.close(); // a da geração anterior
        }
        // If this throws, the old factory is already closed and the fields still hold it; the next
        // call sees it closed and skips closing it again.
        entityManagerFactory = Persistence.createEntityManagerFactory("SagresPU", properties);
        entityManager = entityManagerFactory.createEntityManager();

    }
}
