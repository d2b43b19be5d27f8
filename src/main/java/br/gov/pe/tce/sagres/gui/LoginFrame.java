/*
 * Login window that prepares the databases and hands the chosen management unit (Unidade Gestora)
 * to MainFrame. The constructor reads the serialized ConfigDB and fills its URL templates. main
 * then shows the frame and calls connect, which opens the static main-database factory and the
 * shared entityManager, checks the installation UUIDs, fills the unit combo (seeding from UG.zip
 * on first access) and runs the VersaoBanco upgrade chain. performLogin checks the user against
 * the main database, opens or seeds the selected unit's database and closes the main factory. The
 * user lookups share and overwrite usuarioLogado, and the integrity checks share the UUID fields.
 */
package br.gov.pe.tce.sagres.gui;

import br.gov.pe.tce.sagres.util.TextFile;
import br.gov.pe.tce.sagres.entity.ClasseExportacao;
import br.gov.pe.tce.sagres.entity.ClasseImportacao;
import br.gov.pe.tce.sagres.entity.CodigoBanco;
import br.gov.pe.tce.sagres.entity.CodigoUF;
import br.gov.pe.tce.sagres.entity.CodigoUGestora;
import br.gov.pe.tce.sagres.entity.CodigoUGestoraAdm;
import br.gov.pe.tce.sagres.entity.ConfigDB;
import br.gov.pe.tce.sagres.entity.ControleTabela;
import br.gov.pe.tce.sagres.entity.TipoAdministracao;
import br.gov.pe.tce.sagres.entity.TipoAtoPessoal;
import br.gov.pe.tce.sagres.entity.TipoEscolaridade;
import br.gov.pe.tce.sagres.entity.TipoFolha;
import br.gov.pe.tce.sagres.entity.TipoFonteRecurso;
import br.gov.pe.tce.sagres.entity.TipoMotivoInativacao;
import br.gov.pe.tce.sagres.entity.TipoRegimePrevidenciario;
import br.gov.pe.tce.sagres.entity.TipoRegimeTrabalho;
import br.gov.pe.tce.sagres.entity.TipoRelacaoParentesco;
import br.gov.pe.tce.sagres.entity.TipoSituacaoFuncional;
import br.gov.pe.tce.sagres.entity.TipoVinculo;
import br.gov.pe.tce.sagres.entity.UnidadeGestora;
import br.gov.pe.tce.sagres.entity.UnidadeGestoraAdm;
import br.gov.pe.tce.sagres.entity.Usuario;
import br.gov.pe.tce.sagres.entity.VersaoBanco;
import br.gov.pe.tce.sagres.gui.cadastros.CadastroUsuarios;
import br.gov.pe.tce.sagres.gui.cadastros.UnidadeGestoraCadastro;
import br.gov.pi.tce.sagres.utils.AuditLog;
import br.gov.pi.tce.sagres.utils.CadastroListener;
import br.gov.pi.tce.sagres.utils.DatabaseConnection;
import br.gov.pi.tce.sagres.utils.ZipArchiver;

import com.microsoft.sqlserver.jdbc.SQLServerException;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Persistence;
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
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;

public class LoginFrame extends javax.swing.JFrame implements CadastroListener {

    // Zip com os dados de Unidades Gestoras
    private final String ugZipFileName = "UG.zip";
    // Zip com os dados iniciais obrigatórios para o sistema
    private final String baseInicialZipFileName = "baseInicial.zip";
    /**
     * Set by validateCredentials, getUserPassword and getUserEmail. Each successful lookup
     * replaces it, so after performLogin's e-mail check it holds the user found by name alone
     * within the selected unit.
     */
    private Usuario usuarioLogado;
    private Logger log = Logger.getLogger(LoginFrame.class);
    /**
     * Created by connect, closed by exitApplication or by performLogin once credentials are
     * accepted. Being static, it still refers to the closed factory after that.
     */
    public static EntityManagerFactory entityManagerFactory;
    /**
     * Main-database manager shared by every lookup and import in this class. performLogin closes
     * it and opens a replacement before the unit integrity check.
     */
    EntityManager entityManager;
    /**
     * Static and changed in place: loadClientProperties writes host and port into both URL
     * entries, and createUnidadeGestoraEntityManagerFactory overwrites the unit URL entry for each
     * unit it opens.
     */
    public static ConfigDB configDB;
    // URL do banco das Unidades Gestoras com o marcador {codigoUG}
    private String urlBancoUG;
    /**
     * Result of checkIntegrity during connect; only LoginKeyListener reads it.
     */
    private boolean databaseIntegrityOk = false;
    /**
     * Result of checkUnidadeGestoraIntegrity at login; only LoginKeyListener reads it.
     */
    private boolean mainDatabaseSynced = false;
    /**
     * The first three hold the main database's UUID and UUID_MAIN columns and the UUID from the
     * local file. The last three hold the unit's UUID stored in the main database and the unit
     * database's own UUID and UUID_MAIN. The unit check reads versaoBancoUuid, so checkIntegrity
     * must have run first.
     */
    private UUID versaoBancoUuid = null, versaoBancoMainUuid = null, fileUuid = null, ugUuid = null, ugVersaoBancoUuid = null, ugVersaoBancoMainUuid = null;
    /**
     * Attached to the user field by the constructor. Of its three callbacks only keyPressed looks
     * at the key, and it reacts to F11 alone.
     */
    private class LoginKeyListener implements KeyListener {

        @Override
        public void keyPressed(KeyEvent e) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_F11:
                    // Because && binds tighter than ||, this test is true when both integrity
                    // flags are set, or whenever the user field holds any text.
                    if (databaseIntegrityOk && mainDatabaseSynced || !txtUsuario.getText().equals("")) {
                    }
                    break;
            }
        }

        @Override
        public void keyTyped(KeyEvent e) {
        }

        @Override
        public void keyReleased(KeyEvent e) {
        }
    }

    /**
     * Inicia o sistema: abre a tela de login e conecta à base principal
     * (o mesmo que "Trocar usuário" da janela principal).
     */
    public static void main(String[] args) {
        // Creation, display and connect all run on the event dispatch thread. The frame is made
        // visible before connect, so the window and its status line exist while the databases are
        // opened.
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                LoginFrame login = new LoginFrame();
                login.setVisible(true);
                login.connect();
            }
        });
    }

    /** Creates new form LoginFrame */
    public LoginFrame() {
        // The components must exist before the constructor adds its key listener to txtUsuario at
        // the end.
        initComponents();
        // Centering uses the size that pack set at the end of initComponents.
        setLocationRelativeTo(null);
        // loadConfig ends the process when the file cannot be read, so configDB is non-null from
        // here on.
        configDB = loadConfig();
        // Only the server setup reads client.properties; the embedded configuration keeps its
        // stored URLs.
        if (!configDB.isBancoEmbutido()) {
            loadClientProperties();
        }
        // The unit URL is saved while it still holds the {codigoUG} marker.
        // createUnidadeGestoraEntityManagerFactory replaces the map entry with a concrete URL each
        // time, so it needs this copy to build the URL of any later unit.
        urlBancoUG = configDB.getParametrosBancoUG().get("hibernate.connection.url");
        txtUsuario.addKeyListener(new LoginKeyListener());
    }

    /**
     * Deserializes the ConfigDB object stored in configDB.dat in the working directory. A missing
     * or unreadable file shows a dialog and ends the process.
     */
    private ConfigDB loadConfig() {
        File arquivo = new File("configDB.dat");
        try (FileInputStream fis = new FileInputStream(arquivo);
                ObjectInputStream ois = new ObjectInputStream(fis)) {
            // The cast expects a ConfigDB; a ClassCastException from a file holding another class
            // is not among the exceptions caught below.
            return (ConfigDB) ois.readObject();
        } catch (FileNotFoundException ex) {
            JOptionPane.showMessageDialog(this, "Atenção! Não foi possível encontrar o arquivo 'configDB.dat'\n"
                    + "para a configuração do banco de dados.", "Arquivo não encontrado...", JOptionPane.ERROR_MESSAGE);
        } catch (IOException | ClassNotFoundException ex) {
            JOptionPane.showMessageDialog(this, "Atenção! Não foi possível ler o arquivo 'configDB.dat'\n"
                    + "com a configuração do banco de dados.", "Arquivo inválido...", JOptionPane.ERROR_MESSAGE);
        }
        // Reached only after one of the failures above. System.exit does not return, so the
        // constructor never receives the null.
        System.exit(0);
        return null;
    }

    /**
     * Reads client.properties line by line and keeps the text after each key and a one-character
     * separator. It then replaces the {ip} and {port} markers in both the main and unit URLs.
     */
    private void loadClientProperties() {
        try {
            TextFile arquivoTexto = new TextFile(new File("client.properties"));
            arquivoTexto.open();
            // A key absent from the file keeps this empty default, so its marker is replaced by an
            // empty string.
            String ip = "", port = "";
            for (String linha = arquivoTexto.readLine(); linha != null; linha = arquivoTexto.readLine()) {
                // Matching is by prefix, and a later matching line overrides an earlier one. For
                // example, "ip=servidor" gives "servidor" and "port=1433" gives "1433" after
                // substring(5).
                if (linha.startsWith("ip")) {
                    ip = linha.substring(3);
                } else if (linha.startsWith("port")) {
                    port = linha.substring(5);
                }
            }
            // terminando de configurar o banco principal
            String value = configDB.getParametrosBancoPrincipal().get("hibernate.connection.url");
            value = value.replace("{ip}", ip);
            value = value.replace("{port}", port);
            configDB.getParametrosBancoPrincipal().put("hibernate.connection.url", value);
            // terminando de configurar o banco das Unidades Gestoras
            value = configDB.getParametrosBancoUG().get("hibernate.connection.url");
            value = value.replace("{ip}", ip);
            value = value.replace("{port}", port);
            configDB.getParametrosBancoUG().put("hibernate.connection.url", value);
            arquivoTexto.close();
        } catch (FileNotFoundException ex) {
            // A missing file ends the process. Other IOExceptions are ignored, leaving the URLs as
            // they were when the error occurred.
            JOptionPane.showMessageDialog(this, "Atenção! Não foi possível ler o arquivo client.properties "
                    + "com as propriedades do banco de dados.", "Arquivo não encontrado...", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        } catch (IOException ex) {
        }
    }

    private void initComponents() {
        pnlDadosAcesso = new JPanel();
        lblUsuario = new JLabel();
        txtUsuario = new JTextField();
        lblSenha = new JLabel();
        btnNovoUsuario = new JButton();
        pfSenha = new JPasswordField();
        btnRecuperarSenha = new JButton();
        pnlAcoes = new JPanel();
        btnEntrar = new JButton();
        btnSair = new JButton();
        lblUnidadeGestora = new JLabel();
        cbUnidadeGestora = new JComboBox();
        btnNovaUnidadeGestora = new JButton();
        txtStatus = new JTextField();

        // Closing the window ends the process directly, without the manager cleanup that the Sair
        // button runs through exitApplication.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setTitle("Login - Sagres Pessoal");
        setIconImage(new ImageIcon(getClass().getResource("/img/iconeTCE.jpg")).getImage());
        setResizable(false);
        // Key presses on the frame itself go to handleKeyPressed; the user field has its own
        // listener.
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                handleKeyPressed(evt);
            }
        });

        pnlDadosAcesso.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)),
                "Dados de Acesso"));

        lblUsuario.setText("Usuário:");

        lblSenha.setText("Senha:");

        btnNovoUsuario.setIcon(new ImageIcon(getClass().getResource("/img/add.png")));
        btnNovoUsuario.setText("Novo Usuário");
        // Neither helper button takes focus, so Tab moves between the text fields without stopping
        // on them.
        btnNovoUsuario.setFocusable(false);
        btnNovoUsuario.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openUsuarioRegistration(evt);
            }
        });

        // Enter in the password field starts the same login as the Entrar button.
        pfSenha.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onPasswordEnter(evt);
            }
        });

        btnRecuperarSenha.setIcon(new ImageIcon(getClass().getResource("/img/E-mail 1.png")));
        btnRecuperarSenha.setText("Recuperar Senha");
        btnRecuperarSenha.setFocusable(false);
        btnRecuperarSenha.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                recoverPassword(evt);
            }
        });

        // The labels share a TRAILING group so their right edges line up with the fields. The
        // fields and the recovery button take any extra width.
        GroupLayout pnlDadosAcessoLayout = new GroupLayout(pnlDadosAcesso);
        pnlDadosAcesso.setLayout(pnlDadosAcessoLayout);
        pnlDadosAcessoLayout.setHorizontalGroup(
            pnlDadosAcessoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlDadosAcessoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlDadosAcessoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(pnlDadosAcessoLayout.createSequentialGroup()
                        .addComponent(btnNovoUsuario)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnRecuperarSenha, GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE))
                    .addGroup(pnlDadosAcessoLayout.createSequentialGroup()
                        .addGroup(pnlDadosAcessoLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(lblSenha)
                            .addComponent(lblUsuario))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(pnlDadosAcessoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(pfSenha, GroupLayout.DEFAULT_SIZE, 309, Short.MAX_VALUE)
                            .addComponent(txtUsuario, GroupLayout.DEFAULT_SIZE, 309, Short.MAX_VALUE))))
                .addContainerGap())
        );
        pnlDadosAcessoLayout.setVerticalGroup(
            pnlDadosAcessoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlDadosAcessoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlDadosAcessoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblUsuario)
                    .addComponent(txtUsuario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(pnlDadosAcessoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblSenha)
                    .addComponent(pfSenha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(13, 13, 13)
                .addGroup(pnlDadosAcessoLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(btnRecuperarSenha, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnNovoUsuario, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(14, Short.MAX_VALUE))
        );

        pnlAcoes.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)),
                "Ações"));

        btnEntrar.setIcon(new ImageIcon(getClass().getResource("/img/login.png")));
        btnEntrar.setText("Entrar");
        btnEntrar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                performLogin(evt);
            }
        });

        btnSair.setIcon(new ImageIcon(getClass().getResource("/img/sairLogin.png")));
        btnSair.setText("Sair");
        btnSair.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                exitApplication(evt);
            }
        });

        GroupLayout pnlAcoesLayout = new GroupLayout(pnlAcoes);
        pnlAcoes.setLayout(pnlAcoesLayout);
        // Entrar keeps a fixed 160-pixel width, while Sair may grow to fill the panel.
        pnlAcoesLayout.setHorizontalGroup(
            pnlAcoesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlAcoesLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btnEntrar, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnSair, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)
                .addContainerGap())
        );
        pnlAcoesLayout.setVerticalGroup(
            pnlAcoesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlAcoesLayout.createSequentialGroup()
                .addGap(22, 22, 22)
                .addGroup(pnlAcoesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnEntrar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnSair))
                .addGap(29, 29, 29))
        );

        lblUnidadeGestora.setText("Unidade Gestora:");

        btnNovaUnidadeGestora.setIcon(new ImageIcon(getClass().getResource("/img/lancamentos.png")));
        btnNovaUnidadeGestora.setToolTipText("Clique aqui para adicionar uma unidade gestora.");
        btnNovaUnidadeGestora.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openUnidadeGestoraRegistration(evt);
            }
        });

        // Read-only red status line. Each later step reports progress by replacing its text.
        txtStatus.setEditable(false);
        txtStatus.setForeground(new Color(204, 0, 0));
        txtStatus.setText("Inicializando...");

        // The two panels sit side by side, with the status line below them and the unit row and
        // its add button at the bottom.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(txtStatus, GroupLayout.DEFAULT_SIZE, 761, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblUnidadeGestora)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cbUnidadeGestora, 0, 623, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnNovaUnidadeGestora, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(pnlDadosAcesso, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(pnlAcoes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(pnlAcoes, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pnlDadosAcesso, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblUnidadeGestora)
                        .addComponent(cbUnidadeGestora, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(btnNovaUnidadeGestora, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Sizes the frame to the preferred sizes declared above.
        pack();
    }

    /**
     * Opera o login no sistema
     */
    private void performLogin(ActionEvent evt) {
        // Each later step of the login replaces this status text.
        txtStatus.setText("Verificando usuário e senha... Aguarde!");
        txtStatus.repaint();
        // Returns false without a dialog when no unit is selected, and with an error dialog when
        // the name and password do not match.
        if (validateCredentials()) {
            // getUserEmail queries the user by name again and replaces usuarioLogado. An empty
            // result here means the user has no e-mail stored.
            if (getUserEmail().equals("")) {
                String opcoes[]={"Sim","Não"};
                int resp=-1;
                // With these custom options "Sim" is index 0, which equals YES_OPTION. Closing the
                // dialog returns -1, and the login goes on.
                resp = JOptionPane.showOptionDialog(null,
                        "O seu usuário não possui e-mail cadastrado no sistema Sagres."
                        + "\nÉ importante cadastrar um e-mail válido pois em caso de perda da"
                        + "\nsua senha de acesso, a mesma poderá ser encaminhada para este e-mail."
                        +"\n\nDeseja atualizar o seu cadastro e incluir um e-mail válido?", "Atenção!!!", JOptionPane.YES_NO_OPTION, 
                        JOptionPane.QUESTION_MESSAGE, null, opcoes,"Sim");
                // Choosing yes opens the user form and abandons this login, leaving the login
                // window open for a new attempt.
                if (resp == JOptionPane.YES_OPTION) {
                    openUsuarioRegistration(evt);
                    return;
                }
            }
            // Abrindo Unidade Gestora
            txtStatus.setText("Conectando na base de dados da UG... Aguarde!");
            txtStatus.repaint();
            // Builds the factory for the selected unit's database, first creating that database on
            // a server or repairing its constraints when embedded. It is null only when the combo
            // holds no CodigoUGestora.
            EntityManagerFactory emf = createUnidadeGestoraEntityManagerFactory();
            if (emf != null) {
                Object obj = cbUnidadeGestora.getSelectedItem();
                CodigoUGestora codigoUGestora = null;
                // The unit is read again from the combo after the factory was built for it.
                if (obj instanceof CodigoUGestora) {
                    codigoUGestora = (CodigoUGestora) obj;
                } else {
                    txtUsuario.requestFocus();
                    return;
                }
                EntityManager em = emf.createEntityManager();
                // No UnidadeGestora row for this code in the unit database marks the unit's first
                // login. A failed query counts as present, so seeding is skipped in that case.
                if (isUnidadeGestoraAbsent(codigoUGestora.getCodigoUG(), em)) {    // Unidade Gestora ainda não cadastrada na base da UG: iniciar a base com os dados obrigatórios
                    txtStatus.setText("Cadastrando dados iniciais... Isto pode demorar alguns instantes!");
                    txtStatus.repaint();
                    // Seeding runs as one transaction. On failure, both the unit manager and its
                    // factory are closed and the user stays on the login form.
                    if (!initializeUnidadeGestora(codigoUGestora, em)) {
                        em.close();
                        emf.close();
                        txtUsuario.requestFocus();
                        return;
                    }
                    // The unit's working folders are created only after seeding has committed.
                    createUnidadeGestoraDirectories(codigoUGestora);
                }
                // Returns null, after a dialog, if the unit row is still missing.
                UnidadeGestora ug = findUnidadeGestora(codigoUGestora.getCodigoUG(), em);
                // The shared main manager is closed and replaced with a new one. The integrity
                // check gets its own main manager, which carries any unit UUID write and is closed
                // right after.
                entityManager.close();
                entityManager = entityManagerFactory.createEntityManager();
                EntityManager emPrinc = entityManagerFactory.createEntityManager();
                // The result is stored in mainDatabaseSynced; the login continues whatever it is.
                mainDatabaseSynced = checkUnidadeGestoraIntegrity(emPrinc, em, codigoUGestora);
                emPrinc.close();
                // The unit factory passes to MainFrame together with the user's name and is not
                // closed here.
                MainFrame principal = new MainFrame(emf, ug, usuarioLogado.getNome());
                // The main window's close button does not dispose it by itself.
                principal.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                principal.setVisible(true);
            }
            // Once credentials are accepted, the main factory is closed and the login frame
            // disposed.
            entityManagerFactory.close();
            dispose();
        } else {
            // Failed credentials keep the form open, with a hint about password recovery.
            txtStatus.setText("Informe seu usuário e senha. Em caso de perda da senha de acesso, clique no botão \"Recuperar Senha\".");
            txtStatus.repaint();
            txtUsuario.requestFocus();
        }
    }

    /**
     * Fecha as conexões com o banco principal e encerra o sistema
     */
    private void exitApplication(ActionEvent evt) {
        // fechando "entityManager" cuja conexão foi criada no início do sistema
        if (entityManager != null) {
            entityManager.close();
        }
        // fechando "entityManagerFactory"
        if (entityManagerFactory != null) {
            entityManagerFactory.close();
        }
        // Ends the process after the two closes above. Each close is skipped when connect never
        // created that object.
        System.exit(0);
    }

    /**
     * Abre o Formulário de cadastro de Unidade Gestora
     */
    private void openUnidadeGestoraRegistration(ActionEvent evt) {
        // A non-null instance means a unit form is already open, so it is shown and raised instead
        // of creating a second one.
        if (UnidadeGestoraCadastro.instance != null) {
            UnidadeGestoraCadastro.instance.setVisible(true);
            UnidadeGestoraCadastro.instance.getFrame().toFront();
        } else {
            JFrame frame = new JFrame("Cadastro de Unidade Gestora - Sagres 2011");
            // The form works with the shared main entityManager.
            UnidadeGestoraCadastro cadCodigoUGestora = new UnidadeGestoraCadastro(frame, entityManager);
            // With this frame as listener, a successful save calls onCadastro, which reloads the
            // unit combo.
            cadCodigoUGestora.setListener(this);
            MainFrame.showFrame(cadCodigoUGestora, frame, this.getClass());
        }
    }

    /**
     * Abre o formulário de Cadastro de Usuário
     */
    private void openUsuarioRegistration(ActionEvent evt) {
        Object obj = cbUnidadeGestora.getSelectedItem();
        // Nothing happens unless a unit is selected. When the unit already has an Administrador,
        // the form opens only if the typed credentials are valid and the matched user's level is
        // Administrador. When there is no Administrador, anyone may open it. validateCredentials
        // runs only in the first case and shows its own error dialog on a mismatch.
        if (obj instanceof CodigoUGestora) {
            // havendo Administrador na UG, somente ele pode cadastrar novos usuários
            if (hasAdministrador((CodigoUGestora) obj) && (!validateCredentials()
                    || (usuarioLogado != null && !usuarioLogado.getNivel().equals("Administrador")))) {
                txtStatus.setText("Para cadastrar um novo usuário, informe o usuário e senha do Administrador.");
                return ;
            }
            // Same single-instance check as the unit form uses.
            if (CadastroUsuarios.instance != null) {
                CadastroUsuarios.instance.setVisible(true);
                CadastroUsuarios.instance.getFrame().toFront();
            } else {
                JFrame frame = new JFrame("Cadastro de Usuário - Sagres Pessoal 2011");
                MainFrame.showFrame(new CadastroUsuarios(frame, entityManager, (CodigoUGestora) obj), frame, this.getClass());
            }
        }
    }

    private void onPasswordEnter(ActionEvent evt) {
        // Passes null as the event. performLogin only forwards it to openUsuarioRegistration,
        // which does not read it.
        performLogin(null);
    }

    private void recoverPassword(ActionEvent evt) {
        // A unit must be selected, because both the e-mail and password lookups below are limited
        // to it.
        if (!(cbUnidadeGestora.getSelectedItem() instanceof CodigoUGestora)) {
            txtStatus.setText("Clique no ícone à direita para adicionar a Unidade Gestora.");
            return;
        }
        // An unknown user makes getUserEmail show its dialog and return an empty string.
        String emailUsuario=getUserEmail();
        // The warning only informs; the request below is sent whether or not an e-mail exists.
        if (emailUsuario.equals("")) {
            JOptionPane.showMessageDialog(this,
                    txtUsuario.getText() + " o(a) sr(a) "
                    + " não possui um e-mail cadastrado no sistema Sagres-Desktop!!!\n\n"
                    + "Caso deseje prosseguir com a recuperação dos seus dados de acesso, será enviado \n"
                    + "um e-mail para o TCE-PE notificando o seu pedido de recuperação de senha.\n"
                    + "Em seguida entre em contato com o setor de informática do TCE-PE, informe o nome do\n"
                    + "usuário, a Unidade Gestora e um endereço de e-mail válido para o qual a senha possa\n"
                    + "ser encaminhada.", "Pedido de Recuperação de Senha - Sagres",
                    JOptionPane.ERROR_MESSAGE);
        }
        // The AuditLog gets the user's e-mail, which may be empty, and a subject built from the
        // user name, the unit's toString and MainFrame.VERSION.
        AuditLog email=new AuditLog(emailUsuario,"Processo de Recuperação de Senha do Usuário "+txtUsuario.getText() 
                + " da Unidade Gestora "+cbUnidadeGestora.getSelectedItem().toString()+"-Sagres Desktop - v"+MainFrame.VERSION);
        // getUserPassword repeats the name lookup. For an unknown user, its error dialog appears a
        // second time and an empty password is passed.
        email.sendPasswordRecovery(cbUnidadeGestora.getSelectedItem().toString(), txtUsuario.getText(),getUserPassword());
        
    }

    private void handleKeyPressed(KeyEvent evt) {
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnEntrar;
    private javax.swing.JButton btnNovaUnidadeGestora;
    private javax.swing.JButton btnNovoUsuario;
    private javax.swing.JButton btnRecuperarSenha;
    private javax.swing.JButton btnSair;
    /**
     * Holds CodigoUGestora items once loadUnidadesGestoras finds released units. Every method that
     * uses the selection checks its type first.
     */
    private javax.swing.JComboBox cbUnidadeGestora;
    private javax.swing.JLabel lblUsuario;
    private javax.swing.JLabel lblSenha;
    private javax.swing.JLabel lblUnidadeGestora;
    private javax.swing.JPasswordField pfSenha;
    private javax.swing.JPanel pnlDadosAcesso;
    private javax.swing.JPanel pnlAcoes;
    private javax.swing.JTextField txtStatus;
    /**
     * Also shows "Aguarde..." while setFormEnabled has the form disabled.
     */
    private javax.swing.JTextField txtUsuario;
    // End of variables declaration//GEN-END:variables

    /**
     * Verifica se a Unidade Gestora é nova
     *
     * @param codigoUG código da Unidade Gestora
     * @param manager conexão com a base da Unidade Gestora
     */
    private boolean isUnidadeGestoraAbsent(String codigoUG, EntityManager manager) {
        try {
            // Queries the unit database passed in, not the main one.
            List result = manager.createQuery("From UnidadeGestora where codigoUG = '" + codigoUG + "'").getResultList();
            // A null or empty list means the unit is absent.
            return result == null || result.size() == 0;
        } catch (Exception e) {
            // A failure is logged and reported, and the method then returns false, so the unit is
            // treated as present.
            logError(e, "primeiroAcesso da tela de Login");
        }
        return false;
    }

    /**
     * Verifica se o usuário e a senha conferem com o informado no formulário da
     * Unidade Gestora Selecionada
     */
    private boolean validateCredentials() {
        Object selectedItem=cbUnidadeGestora.getSelectedItem();
        if (selectedItem != null && selectedItem instanceof CodigoUGestora) {
            CodigoUGestora gestora = (CodigoUGestora) selectedItem;
            try {                
                // Name and password are bound as parameters and must match exactly; the unit is
                // matched by its numeric id. Two matching users make getSingleResult throw
                // NonUniqueResultException, which is not caught here.
                usuarioLogado = (Usuario) entityManager.createQuery("From Usuario "
                        + "where nome = :nome "
                        + "and senha = :senha "
                        + "and unidadeGestora.idCodUGestora = " + gestora.getIdCodUGestora())
                        .setParameter("nome", txtUsuario.getText())
                        .setParameter("senha", String.valueOf(pfSenha.getPassword())).getSingleResult();
            } catch (NoResultException e) {
                // No match: error dialog and false, with usuarioLogado left at its previous value.
                JOptionPane.showMessageDialog(this, "Atenção! Usuário e/ou senha inválido.", 
                        "Dados inválidos...", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        // True only when a unit is selected and the query found a user. With no unit selected
        // nothing is queried and the result is false.
        return selectedItem instanceof CodigoUGestora;
    }
    
    /**
     * Recupera a senha do usuário para informá-la ao TCE-PE em caso de perda
     * senha
     */
    private String getUserPassword() {
        Object selectedItem=cbUnidadeGestora.getSelectedItem();
        if (selectedItem != null && selectedItem instanceof CodigoUGestora) {
            CodigoUGestora gestora = (CodigoUGestora) selectedItem;
            try {               
                // Looks the user up by name only, within the selected unit, and replaces
                // usuarioLogado.
                usuarioLogado = (Usuario) entityManager.createQuery("From Usuario "
                        + "where nome = :nome "
                        + "and unidadeGestora.idCodUGestora = " + gestora.getIdCodUGestora())
                        .setParameter("nome", txtUsuario.getText()).getSingleResult();              
            } catch (NoResultException e) {
                JOptionPane.showMessageDialog(this,"Atenção! Este usuário não existe para esta unidade gestora!!", 
                        "Usuário não existe", JOptionPane.ERROR_MESSAGE);
                // An unknown user gets a dialog and an empty string.
                return "";
            }
        }
        // The only caller, recoverPassword, reaches this with a unit selected, so usuarioLogado is
        // the user just found. A null stored password becomes an empty string.
        String senha =  usuarioLogado.getSenha();
        if(senha!=null){
            return senha;            
        }
        else 
            return "";
        
    }
    
     /** 
     * Recupera o e-mail do usuário para enviar a senha do usuário ao TCE-PE em
     * caso de perda senha
     */
    private String getUserEmail() {
        Object selectedItem=cbUnidadeGestora.getSelectedItem();
        if (selectedItem != null && selectedItem instanceof CodigoUGestora) {
            CodigoUGestora gestora = (CodigoUGestora) selectedItem;
            try {               
                // Same name-only lookup as getUserPassword.
                usuarioLogado = (Usuario) entityManager.createQuery( "From Usuario "
                        + "where nome = :nome "
                        + "and unidadeGestora.idCodUGestora = " + gestora.getIdCodUGestora())
                        .setParameter("nome", txtUsuario.getText()).getSingleResult();              
            } catch (NoResultException e) {
                JOptionPane.showMessageDialog(this,"Atenção! Este usuário não existe para esta unidade gestora!!", 
                        "Usuário não existe", JOptionPane.ERROR_MESSAGE);
                // Callers get an empty string both here and when the user has no e-mail, so the
                // result alone cannot tell the two apart.
                return "";
            }
        }
        // Both callers, performLogin after validateCredentials and recoverPassword after its own
        // check, arrive with a unit selected.
        String email =  usuarioLogado.getEmail();
        if(email!=null){
            return email;            
        }
        else {
            return "";
        }
    }

    /**
     * Exibe um erro ao pesquisar no banco de dados
     *
     * @param erro
     * @param metodo
     */
    private void logError(Exception erro, String metodo) {
        // The log entry names the class and the caller's label. The user sees the same generic
        // message whatever the error.
        log.error(getClass().getName() + " - metodo " + metodo, erro);
        JOptionPane.showMessageDialog(this,
                "Atenção! Um erro ao conectar com o banco de dados impediu\n"
                + "o sistema de verificar sua base de dados. Entre em contato "
                + "o suporte técnico.", "Erro...", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Busca e Carrega as Unidades gestoras autorizadas
     */
    private void loadUnidadesGestoras() {
        txtStatus.setText("Listando Unidades Gestoras autorizadas... Aguarde!");
        txtStatus.repaint();
        // Only units marked liberada are listed.
        List result = entityManager.createQuery("From CodigoUGestora where liberada = true").getResultList();
        if (result != null && result.size() != 0) {
            txtStatus.setText("Informe seu usuário e senha.");
            txtStatus.repaint();
            // A fresh model replaces the old one, so the first listed unit becomes the selection.
            DefaultComboBoxModel combo = new DefaultComboBoxModel();
            for (CodigoUGestora codigoUGestora : (List<CodigoUGestora>) result) {
                combo.addElement(codigoUGestora);
            }
            cbUnidadeGestora.setModel(combo);
        } else {
            // With no released unit, first-access seeding may run. The combo is not reloaded
            // afterwards; the status text points to the add button, whose save triggers
            // onCadastro.
            checkFirstAccess();
            txtStatus.setText("Clique no ícone à direita para adicionar a Unidade Gestora.");
            txtStatus.repaint();
        }
    }

    /**
     * Seta as propriedades "enabled" de todos os componentes do formulário
     *
     * @param enabled
     */
    private void setFormEnabled(boolean enabled) {
        // Disabling writes "Aguarde..." into the user field and enabling clears it, so anything
        // typed earlier is lost. txtStatus is never disabled, so progress stays visible. connect
        // calls this in both directions.
        if (!enabled) {
            txtUsuario.setText("Aguarde...");
        } else {
            txtUsuario.setText("");
        }
        txtUsuario.setEnabled(enabled);
        pfSenha.setEnabled(enabled);
        btnNovoUsuario.setEnabled(enabled);
        btnEntrar.setEnabled(enabled);
        btnSair.setEnabled(enabled);
        btnNovaUnidadeGestora.setEnabled(enabled);
        cbUnidadeGestora.setEnabled(enabled);
        btnRecuperarSenha.setEnabled(enabled);
    }

    /**
     * Cria o EntityManagerFactory para conexão com o banco de dados principal e
     * carrega os dados iniciais
     */
    public void connect() {
        try {
            // desabilitando o formulário para que o usuário não veja a conexão
            setFormEnabled(false);
            // Order matters. checkIntegrity and loadUnidadesGestoras need entityManager, and the
            // upgrade chain reads VersaoBanco rows that first-access seeding inside
            // loadUnidadesGestoras may have just inserted.
            txtStatus.setText("Conectando à base de dados principal... Aguarde!");
            txtStatus.repaint();
            // Timestamps on standard output mark each phase of the connection.
            System.out.println( "\n conectando ..." + new Date());
            // Se for usar o banco embutido conecta direto; caso contrário cria o banco se ainda não existir
            if (configDB.isBancoEmbutido()){
                // The embedded configuration connects straight away with the main parameters.
                entityManagerFactory = Persistence.createEntityManagerFactory("startSagresPU", configDB.getParametrosBancoPrincipal());
            }else{
                // verifica se o banco principal ainda não existe no servidor e o cria caso não exista
                createDatabaseIfMissing("SagresDesktop",
                configDB.getParametrosBancoPrincipal().get("hibernate.connection.url"),
                configDB.getParametrosBancoPrincipal().get("hibernate.connection.driver_class"));
                // The name passed to createDatabaseIfMissing must equal the database named in the
                // URL. That method looks the name up but creates the TCE schema through the URL.
                entityManagerFactory = Persistence.createEntityManagerFactory("startSagresPU", configDB.getParametrosBancoPrincipal());
            }
            System.out.println(  "\n conectado ..." + new Date());
            entityManager = entityManagerFactory.createEntityManager();
            System.out.println("\n Verificando integridade da base ..." + new Date() );
            // The result only sets databaseIntegrityOk; loading continues either way.
            databaseIntegrityOk = checkIntegrity(entityManager);
            loadUnidadesGestoras();
            // atualizar a banco principal se necessário
            upgradeDatabaseVersion();
        } catch (Exception e) {
            // Any failure is printed and shown in a dialog. The finally block below re-enables the
            // form in every case.
            e.printStackTrace();
            logError(e, "Conecta da tela de Login");
        } finally {
            // habilitando novamente o formulário
            setFormEnabled(true);
            txtUsuario.requestFocus();
        }
    }

    /**
     * Returns the .sys32 folder under the user's home directory, creating it when missing.
     */
    private String getSysDirectory() {
        String sysDir = System.getProperty("user.home") + "/.sys32";
        File file = new File(sysDir);
        if (!file.exists()) {
            if (!file.mkdir()) {
                // With an empty result, checkIntegrity's path becomes "/sys322.dll", at the
                // filesystem root.
                return "";
            }
        }
        return sysDir;
    }
    
    /**
     * Replaces the file with one holding the UUID text on one line.
     */
    private boolean writeUuidFile(String fileName, UUID uuid) {
        File arquivo = new File(fileName);
        if (arquivo.exists()) {
            arquivo.delete();
        }
        // Returns false when uuid is null, when an old file could not be deleted, or when writing
        // throws, which is logged.
        if (!arquivo.exists() && uuid != null) {
            try {
                FileWriter fw = new FileWriter(arquivo);
                fw.write(uuid.toString());
                fw.close();
                return true;
            } catch (Exception ex) {
                log.error("", ex);
            }
        }
        return false;
    }
    
    /**
     * Reads only the first line. Returns null when the file is missing or empty, or when reading
     * or parsing fails, which is logged.
     */
    private UUID readUuidFile(String fileName) {
        File arquivo = new File(fileName);
        if (arquivo.exists()) {
            try {
                FileReader fr = new FileReader(arquivo);
                BufferedReader br = new BufferedReader(fr);
                String sUUID = br.readLine();
                br.close();
                fr.close();
                // For example, a first line of "abc" makes UUID.fromString throw, and the catch
                // turns that into null.
                if (sUUID != null) {
                    return UUID.fromString(sUUID);
                }
            } catch (Exception ex) {
                log.error("", ex);
            }
        }
        return null;
    }
    
    private UUID readVersaoBancoUuid(EntityManager manager) {
        try {
            // DISTINCT collapses repeated values to one row. getSingleResult throws when the table
            // has no rows or the rows disagree, and the silent catch turns both cases, like an
            // unparsable value, into null.
            String sUUID = (String) manager.createNativeQuery("SELECT DISTINCT UUID FROM TCE.VERSAOBANCO").getSingleResult();
            if(sUUID != null) {
                return UUID.fromString(sUUID);
            }
        } catch (Exception ex) {
        }
        return null;
    }
    
    private UUID readVersaoBancoMainUuid(EntityManager manager) {
        try {
            // Same as readVersaoBancoUuid, for the UUID_MAIN column.
            String sUUID = (String) manager.createNativeQuery("SELECT DISTINCT UUID_MAIN FROM TCE.VERSAOBANCO").getSingleResult();
            if(sUUID != null) {
                return UUID.fromString(sUUID);
            }
        } catch (Exception ex) {
        }
        return null;
    }
    
    /**
     * Sets UUID on every VERSAOBANCO row in its own transaction; an empty table is left unchanged.
     * Failures are rolled back and not reported.
     */
    private void writeVersaoBancoUuid(EntityManager manager, UUID uuid) {
        EntityTransaction transaction = manager.getTransaction();
        try {
            transaction.begin();
            manager.createNativeQuery("UPDATE TCE.VERSAOBANCO SET UUID=:UUID").setParameter("UUID", uuid.toString()).executeUpdate();
            transaction.commit();
        } catch (Exception ex) {
            transaction.rollback();
        }
    }
    
    /**
     * Same as writeVersaoBancoUuid, for the UUID_MAIN column.
     */
    private void writeVersaoBancoMainUuid(EntityManager manager, UUID uuid) {
        EntityTransaction transaction = manager.getTransaction();
        try {
            transaction.begin();
            manager.createNativeQuery("UPDATE TCE.VERSAOBANCO SET UUID_MAIN=:UUID").setParameter("UUID", uuid.toString()).executeUpdate();
            transaction.commit();
        } catch (Exception ex) {
            transaction.rollback();
        }
    }
    
    /**
     * Stores the unit's UUID on its row in the main database's CODIGO_UGESTORA table, matched by
     * unit code, in its own transaction. Failures are rolled back silently.
     */
    private void writeUnidadeGestoraUuid(EntityManager manager, CodigoUGestora codigoUGestora, UUID uuid) {
        EntityTransaction transaction = manager.getTransaction();
        try {
            transaction.begin();
            String jpql="UPDATE TCE.CODIGO_UGESTORA SET UUID=:UUID WHERE NU_UGESTORA=:NUG";
            manager.createNativeQuery(jpql).setParameter("NUG", codigoUGestora.getCodigoUG()).setParameter("UUID", uuid.toString()).executeUpdate();
            transaction.commit();
        } catch (Exception ex) {
            transaction.rollback();
        }
    }
    
    /**
     * Confere o identificador gravado no banco principal com o gravado no
     * arquivo local, gerando-o na primeira execução
     */
    private boolean checkIntegrity(EntityManager manager) {
        // Compares the local UUID file with the main database's UUID and UUID_MAIN, and writes a
        // shared value where the branches below allow it. Only those three branches can return
        // true.
        String sysDir = getSysDirectory();
        String dllPath = sysDir + "/" + "sys322.dll";
        File file = new File(dllPath);
        // isDatabaseEmpty treats a failed query as not empty.
        boolean dllExists = file.exists(), databaseEmpty = isDatabaseEmpty();
        versaoBancoUuid = readVersaoBancoUuid(manager);
        versaoBancoMainUuid = readVersaoBancoMainUuid(manager);
        fileUuid = readUuidFile(dllPath);
        // && binds tighter than ||. A new identity is made when no file exists and the database is
        // either empty, or has data with neither column set. One random UUID then goes to both
        // columns and to the file, and the check passes.
        if (databaseEmpty && !dllExists || versaoBancoUuid == null && versaoBancoMainUuid == null && !databaseEmpty && !dllExists) {
            versaoBancoUuid = UUID.randomUUID();
            versaoBancoMainUuid = versaoBancoUuid;
            fileUuid = versaoBancoUuid;
            writeVersaoBancoUuid(manager, versaoBancoUuid);
            writeVersaoBancoMainUuid(manager, versaoBancoUuid);
            writeUuidFile(dllPath, versaoBancoUuid);
            return true;
        } else if (!databaseEmpty && dllExists) {
            // With data and a file present, all three values must exist and be equal. For example,
            // columns u and u with file v gives false.
            if (versaoBancoUuid != null && versaoBancoMainUuid != null && fileUuid != null) {
                return versaoBancoUuid.equals(versaoBancoMainUuid) && versaoBancoMainUuid.equals(fileUuid);
            }
            return false;
        } else if (!configDB.isBancoEmbutido() && versaoBancoUuid != null && versaoBancoMainUuid != null && !dllExists) {
            // A server database with both columns set but no local file: the database UUID is
            // copied into a new file, and the check passes.
            fileUuid = versaoBancoUuid;
            writeUuidFile(dllPath, versaoBancoUuid);
            return true;
        }
        // Every other case fails. Examples are an empty database with an existing file, an
        // embedded database with both columns set and no file, or data with only one column set
        // and no file.
        return false;
    }
    
    /**
     * Confere os identificadores da base da Unidade Gestora com os do banco
     * principal, gerando-os no primeiro acesso
     */
    private boolean checkUnidadeGestoraIntegrity(EntityManager emPrinc, EntityManager manager, CodigoUGestora codigoUGestora) {
        // The unit's UUID comes from the CodigoUGestora held in the combo, as read from the main
        // database. A value that is not a valid UUID throws here, outside the try below.
        ugUuid = codigoUGestora.getUuid() != null ? UUID.fromString(codigoUGestora.getUuid()) : null;
        ugVersaoBancoUuid = readVersaoBancoUuid(manager);
        ugVersaoBancoMainUuid = readVersaoBancoMainUuid(manager);
        // First link of a unit: the main UUID is known and the unit has no UUID in either
        // database. A fresh UUID goes to the unit database's UUID column and to the unit's row in
        // the main database, and the main UUID goes into the unit's UUID_MAIN.
        if (versaoBancoUuid != null && ugUuid == null && ugVersaoBancoUuid == null && ugVersaoBancoMainUuid == null) {
            ugVersaoBancoUuid = UUID.randomUUID();
            ugUuid = ugVersaoBancoUuid;
            ugVersaoBancoMainUuid = versaoBancoUuid;
            writeVersaoBancoUuid(manager, ugVersaoBancoUuid);
            writeVersaoBancoMainUuid(manager, ugVersaoBancoMainUuid);
            writeUnidadeGestoraUuid(emPrinc, codigoUGestora, ugVersaoBancoUuid);
            return true;
        }
        try {
            // Otherwise, the unit database must point at this main database, and the main
            // database's UUID for the unit must equal the unit database's own. A null
            // versaoBancoUuid or ugUuid throws, and the catch turns that into false.
            return versaoBancoUuid.equals(ugVersaoBancoMainUuid) && ugUuid.equals(ugVersaoBancoUuid);
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Verifica se é o primeiro acesso à base para carregar as Unidades
     * Gestoras zipadas na pasta raiz da aplicação.
     */
    private void checkFirstAccess() {
        // Setup runs only while the main VersaoBanco table has no rows. Importing VersaoBanco.dat
        // fills it, so setup does not repeat on the next start.
        if (isDatabaseEmpty()) {
            runFirstAccessSetup();
        }
    }

    /**
     * Cadastrar UGs para carregar a primeira vez a Unidade Gestora e carrega
     * a versão inicial do banco
     */
    private void runFirstAccessSetup() {
        txtStatus.setText("Este é seu primeiro acesso... Aguarde!");
        txtStatus.repaint();
        File arquivoUG = new File(ugZipFileName), arquivoBase = new File(baseInicialZipFileName);
        // inputDir is the absolute path cut before the first occurrence of the zip name, which is
        // the working directory with its trailing separator, and each backslash is doubled. For
        // example, "C:\app\UG.zip" gives "C:\\app\\".
        String inputDir = arquivoUG.getAbsolutePath().substring(0, arquivoUG.getAbsolutePath().indexOf(arquivoUG.getName())).replace("\\", "\\\\");
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            // Both archives are extracted into that directory, and the .dat files read below come
            // from them.
            ZipArchiver zip = new ZipArchiver();
            // extraindo as Unidades Gestoras
            zip.extract(arquivoUG, inputDir);
            zip.extract(arquivoBase, inputDir);
            // Importando CodigoUGestora.dat
            File file = new File(inputDir + "CodigoUGestora.dat");
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            // One transaction covers all three imports, so a failure in any of them undoes all of
            // them.
            entityManager.getTransaction().begin();
            txtStatus.setText("Carregando a base... Aguarde!");
            txtStatus.repaint();
            // Each file is a stream of serialized objects with no count; EOFException marks its
            // end.
            while (true) {
                CodigoUGestora tipo = null;
                try {
                    // Administration types are shared by description. One already present is
                    // reused; otherwise it is stored with a cleared id and unit list, so persist
                    // inserts a new row.
                    tipo = (CodigoUGestora) ois.readObject();
                    // Verificando se o TipoAdministracao já existe no banco de dados pela descrição
                    if (!recordExists("TipoAdministracao", "descricao", "'" + tipo.getTipoAdministracao().getDescricao() + "'")) {
                        tipo.getTipoAdministracao().setIdTipoAdministracao(null);
                        tipo.getTipoAdministracao().setCodigoUnidadeGestoraList(null);
                        entityManager.persist(tipo.getTipoAdministracao());
                    }
                } catch (EOFException eof) {
                    break;
                }

                entityManager.persist(tipo);
            }
            fis.close();
            ois.close();
            file = new File(inputDir + "CodigoUGestoraAdm.dat");
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            while (true) {
                CodigoUGestoraAdm tipo = null;
                try {
                    tipo = (CodigoUGestoraAdm) ois.readObject();
                    // Ids from the file are cleared so the database assigns new ones.
                    tipo.setIdCodUGestora(null);
                } catch (EOFException eof) {
                    break;
                }

                entityManager.persist(tipo);
            }
            fis.close();
            ois.close();
            file = new File(inputDir + "VersaoBanco.dat");
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            while (true) {
                VersaoBanco tipo = null;
                try {
                    tipo = (VersaoBanco) ois.readObject();
                    // The version rows also get new ids, and inserting them makes isDatabaseEmpty
                    // false from now on.
                    tipo.setIdversaoBanco(null);
                } catch (EOFException eof) {
                    break;
                }

                entityManager.persist(tipo);
            }
            // Committed once, after all three files have been read.
            entityManager.getTransaction().commit();
            fis.close();
            ois.close();
            // apagando os dados .dat para não atrapalhar a próxima instalação
            deleteFilesWithSuffix("dat", inputDir);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (ois != null) {
                    ois.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
            }
            // On failure the extracted .dat files are removed too, before the rollback, so the
            // next start extracts fresh copies.
            deleteFilesWithSuffix("dat", inputDir);
            entityManager.getTransaction().rollback();
        }
    }

    /**
     * Limpa o diretório com um certo sufixo
     * @param sufixo
     * @param diretorio 
     */
    public static void deleteFilesWithSuffix(String sufixo, String diretorio) {
        File pasta = new File(diretorio);
        // Only the direct entries of the directory are examined.
        for (File arquivo : pasta.listFiles()) {
            boolean t = false;
            // The suffix test is plain, so "dat" also matches names with no dot before it. Names
            // containing configDB or svn are kept, which protects configDB.dat.
            if (arquivo.getName().endsWith(sufixo) && !arquivo.getName().contains("configDB") && !arquivo.getName().contains("svn")) {
                t = arquivo.delete();
            }
            // A message is printed for every entry not deleted, including those the filter
            // skipped.
            if (!t) {
                System.out.println("Não deletou arquivo " + arquivo);
            }
        }
    }

    /**
     * Atualiza as tabelas coerente com a versão do sistema (atualiza o banco) usando a tabela VersaoBanco
     */
    private void upgradeDatabaseVersion() {
        try {
            // One transaction covers the whole chain. The version entity is managed, so its number
            // changes are written at commit.
            entityManager.getTransaction().begin();
            List versoes = entityManager.createQuery("From VersaoBanco").getResultList();
            // Only the first row guides the upgrade. An empty table throws here, and the catch
            // rolls back.
            VersaoBanco versao = (VersaoBanco) versoes.get(0);
            // Each test sees the number set by the step before it, so the steps cascade. For
            // example, "1.3.1" runs the eight steps migrateToV1_4 through migrateToV1_11 and ends
            // at "1.11". Numbers are compared as strings, so "1.10" never matches "1.1". A number
            // not listed, including "1.11", runs no step, and a new step belongs at the end,
            // testing "1.11".
            if (versao.getNumero().equals("1.0") || versao.getNumero().equals("0.1")) {
                migrateToV1_1();
                versao.setNumero("1.1");
            }
            if (versao.getNumero().equals("1.1")) {
                migrateToV1_2();
                versao.setNumero("1.2");
            }
            if (versao.getNumero().equals("1.2")) {
                migrateToV1_3();
                versao.setNumero("1.3");
            }
            if (versao.getNumero().equals("1.3") || versao.getNumero().equals("1.3.1")) {
                migrateToV1_4();
                versao.setNumero("1.4");
            }
            if (versao.getNumero().equals("1.4")) {
                migrateToV1_5();
                versao.setNumero("1.5");
            }
            if (versao.getNumero().equals("1.5")) {
                migrateToV1_6();
                versao.setNumero("1.6");
            }
            if (versao.getNumero().equals("1.6")) {
                migrateToV1_7();
                versao.setNumero("1.7");
            }
            if (versao.getNumero().equals("1.7")) {
                migrateToV1_8();
                versao.setNumero("1.8");
            }
            if (versao.getNumero().equals("1.8")) {
                migrateToV1_9();
                versao.setNumero("1.9");
            }
            if (versao.getNumero().equals("1.9")) {
                migrateToV1_10();
                versao.setNumero("1.10");
            }
            if (versao.getNumero().equals("1.10")) {
                migrateToV1_11();
                versao.setNumero("1.11");
            }
            entityManager.getTransaction().commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure undoes the number changes along with the JPA writes made by the steps.
            entityManager.getTransaction().rollback();
        }
    }
    
    private void migrateToV1_1() {
    }
    
    private void migrateToV1_2() {
    }
    
    private void migrateToV1_3() {
    }
    
    private void migrateToV1_4() {
    }
    
    private void migrateToV1_5() {
    }
    private void migrateToV1_6() {
    }
    private void migrateToV1_7(){
    }
    private void migrateToV1_8(){
    }
    private void migrateToV1_9(){
    }
    private void migrateToV1_10(){
    }
    
    private void migrateToV1_11() {
        // Empties the administrative-unit table through a separate JDBC connection first.
        // importUnidadeGestoraAdm's admExists check then finds nothing, so every row from UG.zip
        // is reloaded.
        deleteUnidadeGestoraAdmTable(configDB.getUsuario(),configDB.getSenha(),
                configDB.getParametrosBancoPrincipal().get("hibernate.connection.url"),
                configDB.getParametrosBancoPrincipal().get("hibernate.connection.driver_class"));
        // Units are imported before administrative units, because findCodigoUGestora must find the
        // units they link to.
        importCodigoUGestora();
        importUnidadeGestoraAdm();
    }
    
    /**
     * Verifica se o registro já foi cadastrado anteriormente
     *
     * @param tabela
     * @param coluna
     * @param valor
     */
    private boolean recordExists(String tabela, String coluna, String valor) {
        // The value is pasted into the query as given, so string values must arrive already
        // quoted. For example, ("CodigoUGestora", "codigoUG", "'123'") queries From CodigoUGestora
        // where codigoUG = '123'.
        List result = entityManager.createQuery("From " + tabela + " where " + coluna + " = " + valor + " ").getResultList();
        return result != null && result.size() > 0;
    }

    /**
     * Verifica se a tabela VersaoBanco do banco principal está vazia
     */
    private boolean isDatabaseEmpty() {
        try {
            // Reads the main database through the shared entityManager.
            List result = entityManager.createQuery("From VersaoBanco").getResultList();
            return result == null || result.size() == 0;
        } catch (Exception e) {
            // A failed query is logged and shown, and the database then counts as not empty, which
            // skips first-access setup.
            logError(e, "primeiroAcesso da tela de Login");
        }
        return false;
    }

    /**
     * Evento lançado no retorno do cadastro de uma Unidade Gestora 'sucesso'
     * Recarrega as Unidades Gestoras para escolha com novo cadastro
     *
     * @param event
     */
    @Override
    public void onCadastro(Object event) {
        // Called back by the unit form; other event types are ignored. Reloading replaces the
        // combo model, so the selection moves to the first released unit.
        if (event != null && event instanceof CodigoUGestora) {
            loadUnidadesGestoras();
            txtUsuario.requestFocus();
        }
    }

    /**
     * Cria os diretórios de uma UG
     *
     * @param codigoUGestora
     */
    private void createUnidadeGestoraDirectories(CodigoUGestora codigoUGestora) {
        try {
            // The folders are relative to the working directory and named after the unit code. A
            // failed mkdir returns false and goes unreported; only a thrown exception shows the
            // dialog.
            File diretorio = new File(codigoUGestora.getCodigoUG());
            // criando o diretório da Unidade Gestora
            if (!diretorio.exists()) {
                diretorio.mkdir();
            }
            // Criando diretório Banco na UG
            File subDiretorio = new File(diretorio, "Banco");
            if (!subDiretorio.exists()) {
                subDiretorio.mkdir();
            }
            // Criando diretório Backup na UG
             subDiretorio = new File(diretorio, "Backup");
            if (!subDiretorio.exists()) {
                subDiretorio.mkdir();
            }
            // Criando diretório Importar na UG
             subDiretorio = new File(diretorio, "Importar");
            if (!subDiretorio.exists()) {
                subDiretorio.mkdir();
            }
            // Criando diretório Exportar na UG
             subDiretorio = new File(diretorio, "Exportar");
            if (!subDiretorio.exists()) {
                subDiretorio.mkdir();
            }

        } catch (Exception erro) {
            JOptionPane.showMessageDialog(this,
                    "Não foi possível criar os diretórios do sistema, entre em "
                    + "contato com o TCE para maiores informações.", "Erro ao criar diretórios...",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Cria o EntityManagerFactory para o Banco da Unidade Gestora selecionada
     */
    private EntityManagerFactory createUnidadeGestoraEntityManagerFactory() {
        Object selectedItem = cbUnidadeGestora.getSelectedItem();
        if (selectedItem != null && selectedItem instanceof CodigoUGestora) {
            CodigoUGestora gestora = (CodigoUGestora) selectedItem;
            // The unit folder and its Banco subfolder are created before anything connects.
            ensureBancoFolder(new File(gestora.getCodigoUG()));
            // Built from the template saved by the constructor, so every unit starts from the
            // {codigoUG} marker. For example, code 201 turns a …/{codigoUG}/… template into
            // …/201/….
            String url = urlBancoUG.replace("{codigoUG}", gestora.getCodigoUG());
            // The concrete URL is written back into the shared configDB map, which the steps below
            // and the factory read.
            configDB.getParametrosBancoUG().put("hibernate.connection.url", url);
            // MainFrame's static URL and driver fields now point at this unit's database.
            MainFrame.urlBanco = url;
            MainFrame.driverBanco = configDB.getParametrosBancoUG().get("hibernate.connection.driver_class");
            // On a server, the unit database named with the unit code is created when missing. In
            // the embedded setup, three unique constraints are checked and repaired instead,
            // before Hibernate opens the database.
            if (!configDB.isBancoEmbutido()) {
                createDatabaseIfMissing("Sagres_" + gestora.getCodigoUG(),
                        configDB.getParametrosBancoUG().get("hibernate.connection.url"),
                        configDB.getParametrosBancoUG().get("hibernate.connection.driver_class"));
            } else {
                ensureCadastroContaUniqueConstraint(configDB.getUsuario(), configDB.getSenha(),
                        configDB.getParametrosBancoUG().get("hibernate.connection.url"), configDB.getParametrosBancoUG().get("hibernate.connection.driver_class"));
                ensureSaldoContabilUniqueConstraint(configDB.getUsuario(), configDB.getSenha(),
                        configDB.getParametrosBancoUG().get("hibernate.connection.url"), configDB.getParametrosBancoUG().get("hibernate.connection.driver_class"));
                ensureLancamentoUniqueConstraint(configDB.getUsuario(), configDB.getSenha(),
                        configDB.getParametrosBancoUG().get("hibernate.connection.url"), configDB.getParametrosBancoUG().get("hibernate.connection.driver_class"));
            }
            // The caller owns the returned factory and must close it.
            return Persistence.createEntityManagerFactory("SagresPU", configDB.getParametrosBancoUG());
        }
        return null;
    }

    /**
     * Cria a restrição de unicidade (ano, mês, conta) na tabela
     * SaldoContabilAnalitico se a tabela existir e a restrição ainda não estiver
     * criada. Os saldos existentes são apagados antes.
     *
     * @param user
     * @param password
     * @param url
     * @param driverClass
     */
    private void ensureSaldoContabilUniqueConstraint(String user, String password, String url, String driverClass) {
        DatabaseConnection conexao = null;
        Statement comando = null;
        ResultSet resultSet = null;
        try {
            conexao = new DatabaseConnection(user, password, url, driverClass);
            comando = conexao.getConnection().createStatement();
            // Lists the unique constraints on SALDOCONTABILANALITICO from the embedded database's
            // system catalog, through a separate Statement.
            resultSet = comando.executeQuery("SELECT " +
                    "descriptor " +
                    "from sys.SYSCONGLOMERATES c " +
                    "inner join sys.SYSKEYS k on k.CONGLOMERATEID = c.CONGLOMERATEID " +
                    "inner join sys.SYSCONSTRAINTS ct on ct.CONSTRAINTID = k.CONSTRAINTID " +
                    "inner join sys.SYSTABLES t on t.TABLEID = ct.TABLEID " +
                    "where t.tablename = 'SALDOCONTABILANALITICO' and ct.type = 'U'");
            // The second query, through the connection helper, shows whether the table exists at
            // all.
            conexao.executeQuery("select * from sys.SYSTABLES s where s.TABLENAME = 'SALDOCONTABILANALITICO'");
            // a tabela existe mas ainda não possui restrição UNIQUE
            if (conexao.getResultSet().next() && !resultSet.next()) {
                // removendo os saldos antes de criar a restrição de unicidade
                conexao.executeUpdate("DELETE FROM TCE.SALDOCONTABILANALITICO");
                // The new constraint allows only one balance per account, year and month.
                conexao.executeUpdate("ALTER TABLE TCE.SALDOCONTABILANALITICO ADD UNIQUE (DT_ANOREFERENCIA,DT_MESREFERENCIA, ID_ELENCOCONTA)");
            }
        } catch (java.sql.SQLException e) {
            // Errors are printed and not rethrown, so opening the unit database goes on.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If the connection was never opened, the first close throws and the catch ends the
            // cleanup silently.
            try {
                resultSet.close();
                comando.close();
                conexao.close();
            } catch (java.sql.SQLException e) {
            } catch (Exception e) {
            }
        }
    }
    
    private void ensureLancamentoUniqueConstraint(String user, String password, String url, String driverClass) {
        DatabaseConnection conexao = null;
        try {
            conexao = new DatabaseConnection(user, password, url, driverClass);
            // Reads the descriptor of the first unique constraint found on LANCAMENTOCONTABILITEM,
            // if there is one.
            conexao.executeQuery("SELECt descriptor from sys.SYSCONGLOMERATES c "
                    + "inner join sys.SYSKEYS k on k.CONGLOMERATEID = c.CONGLOMERATEID "
                    + "inner join sys.SYSCONSTRAINTS ct on ct.CONSTRAINTID = k.CONSTRAINTID "
                    + "inner join sys.SYSTABLES t on t.TABLEID = ct.TABLEID "
                    + "where t.tablename = 'LANCAMENTOCONTABILITEM' and ct.type = 'U'");
            String descriptor = null;
            if (conexao.getResultSet().next()) {
                descriptor = conexao.getResultSet().getString("descriptor");
            }
            // The comma count is the whole test. Two commas are taken to mean the three-column
            // constraint created below, so zero (no constraint) or any other count triggers a
            // rebuild.
            int totalVirgulas = 0;
            if (descriptor != null) {
                // Verificando se o UNIQUE está correto
                for (int i = 0; i < descriptor.length(); i++) {
                    if (descriptor.charAt(i) == ',') {
                        totalVirgulas += 1;
                    }
                }
            }
            // Only the first unique constraint found is dropped before UNQ_LCI is added. Any
            // failure, including a missing table, is swallowed by the catches below.
            if (totalVirgulas != 2) {
                // encontrar o nome do CONSTRAINT
                conexao.executeQuery("select constraintname from sys.SYSCONSTRAINTS " +
                        "where tableid = (select TABLEID from sys.SYSTABLES where tablename = 'LANCAMENTOCONTABILITEM') and type = 'U'");
                if (conexao.getResultSet().next()) {
                    String constraintName = conexao.getResultSet().getString("constraintname");
                    // Tentando remover a restrição antiga
                    conexao.executeUpdate("ALTER TABLE TCE.LANCAMENTOCONTABILITEM DROP UNIQUE " + constraintName);
                }
                // Criando a restrição corrigida
                conexao.executeUpdate("ALTER TABLE TCE.LANCAMENTOCONTABILITEM ADD CONSTRAINT UNQ_LCI unique (id_LancamentoContabil,id_ElencoContas,id_TipoNatureza)");
            }
        } catch (java.sql.SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                conexao.close();
            } catch (java.sql.SQLException e) {
            } catch (Exception e) {
            }
        }
    }
    
    private void ensureCadastroContaUniqueConstraint(String user, String password, String url, String driverClass) {
        DatabaseConnection conexao = null;
        try {
            conexao = new DatabaseConnection(user, password, url, driverClass);
            conexao.executeQuery("SELECt descriptor from sys.SYSCONGLOMERATES c "
                    + "inner join sys.SYSKEYS k on k.CONGLOMERATEID = c.CONGLOMERATEID "
                    + "inner join sys.SYSCONSTRAINTS ct on ct.CONSTRAINTID = k.CONSTRAINTID "
                    + "inner join sys.SYSTABLES t on t.TABLEID = ct.TABLEID "
                    + "where t.tablename = 'CADASTROCONTA' and ct.type = 'U'");
            String descriptor = null;
            if (conexao.getResultSet().next()) {
                descriptor = conexao.getResultSet().getString("descriptor");
            }
            int totalVirgulas = 0;
            if (descriptor != null) {
                // Verificando se o UNIQUE está correto
                for (int i = 0; i < descriptor.length(); i++) {
                    if (descriptor.charAt(i) == ',') {
                        totalVirgulas += 1;
                    }
                }
            }
            // Same procedure as for LANCAMENTOCONTABILITEM. Here three commas stand for the
            // four-column constraint on bank, account, agency and account type, and UNQ_CC
            // replaces the first constraint found.
            if (totalVirgulas != 3) {
                // encontrar o nome do CONSTRAINT
                conexao.executeQuery("select constraintname from sys.SYSCONSTRAINTS " +
                        "where tableid = (select TABLEID from sys.SYSTABLES where tablename = 'CADASTROCONTA') and type = 'U'");
                if (conexao.getResultSet().next()) {
                    String constraintName = conexao.getResultSet().getString("constraintname");
                    // Tentando remover a restrição antiga
                    conexao.executeUpdate("ALTER TABLE TCE.CADASTROCONTA DROP UNIQUE " + constraintName);
                }
                // Criando a restrição corrigida
                conexao.executeUpdate("ALTER TABLE TCE.CADASTROCONTA ADD CONSTRAINT UNQ_CC unique (id_banco, nu_conta, nu_agencia, id_tipocontabancaria)");
            }
        } catch (java.sql.SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                conexao.close();
            } catch (java.sql.SQLException e) {
            } catch (Exception e) {
            }
        }
    }

    private boolean initializeUnidadeGestora(CodigoUGestora codigoUGestora, EntityManager manager) {
        // One transaction on the unit manager: the unit row, its administrative units, the
        // reference tables and the first version are committed together.
        try {
            manager.getTransaction().begin();
            UnidadeGestora unidadeGestora=new UnidadeGestora();
            unidadeGestora.setCodigoUG(codigoUGestora.getCodigoUG());
            unidadeGestora.setDescricao(codigoUGestora.getDescricao());
            // The reference month and year start equal to the unit's initial month and year.
            unidadeGestora.setMesReferencia(codigoUGestora.getMesInicial());
            unidadeGestora.setAnoReferencia(codigoUGestora.getAnoInicial());
            unidadeGestora.setAnoInicial(codigoUGestora.getAnoInicial());
            unidadeGestora.setMesInicial(codigoUGestora.getMesInicial());
            // The administrative units copied next are read from the main database, so the unit's
            // CodigoUGestoraAdm rows must already be there.
            manager.persist(unidadeGestora);
            // Importando Unidades Gestoras Adm da UG
            copyUnidadeGestoraAdm(unidadeGestora, manager);
            loadBaseInicial(manager);
            insertVersaoBancoInicial(manager);
            manager.getTransaction().commit();
            return true;
        } catch (HibernateException erro) {
            // Both catches show the same dialog, roll back and return false, and performLogin then
            // closes the unit manager and factory.
            erro.printStackTrace();
            JOptionPane.showMessageDialog(this,
                    "Não foi possível carregar as tabelas iniciais do sistema.\n"
                    + "Contate o Departamento de informática do TCE.",
                    "Erro ao inicializar", JOptionPane.ERROR_MESSAGE);
            manager.getTransaction().rollback();
            return false;
        } catch (Exception erro) {
            erro.printStackTrace();
            JOptionPane.showMessageDialog(this,
                    "Não foi possível carregar as tabelas iniciais do sistema.\n"
                    + "Contate o Departamento de informática do TCE.",
                    "Erro ao inicializar", JOptionPane.ERROR_MESSAGE);
            manager.getTransaction().rollback();
            return false;
        }
    }
    
    /**
     * Carrega os *.dat da baseInicial.zip para a Unidade Gestora
     */
    private void loadBaseInicial(EntityManager manager) {
        File arquivo = new File(baseInicialZipFileName);
        String inputDir = null;
        try {
            // Same directory derivation as runFirstAccessSetup.
            inputDir = arquivo.getAbsolutePath().substring(0, arquivo.getAbsolutePath().indexOf(arquivo.getName())).replace("\\", "\\\\");
            ZipArchiver zip = new ZipArchiver();
            // The archive is extracted on every call, because importDataFile deletes each file
            // after use. The sixteen reference files are read in turn into the unit database, and
            // the first missing or unreadable one stops the rest.
            zip.extract(arquivo, inputDir);
            // Importando arquivos auxiliares do sistema
            importDataFile(inputDir + "TipoAdministracao.dat", manager);
            importDataFile(inputDir + "ControleTabela.dat", manager);
            importDataFile(inputDir + "CodigoUF.dat", manager);
            importDataFile(inputDir + "TipoVinculo.dat", manager);
            importDataFile(inputDir + "TipoEscolaridade.dat", manager);
            importDataFile(inputDir + "TipoRegimeTrabalho.dat", manager);
            importDataFile(inputDir + "TipoRegimePrevidenciario.dat", manager);
            importDataFile(inputDir + "TipoRelacaoParentesco.dat", manager);
            importDataFile(inputDir + "TipoAtoPessoal.dat", manager);
            importDataFile(inputDir + "TipoMotivoInativacao.dat", manager);
            importDataFile(inputDir + "TipoFolha.dat", manager);
            importDataFile(inputDir + "TipoSituacaoFuncional.dat", manager);
            importDataFile(inputDir + "TipoFonteRecurso.dat", manager);
            importDataFile(inputDir + "ClasseImportacao.dat", manager);
            importDataFile(inputDir + "ClasseExportacao.dat", manager);
            importDataFile(inputDir + "CodigoBanco.dat", manager);
        } catch (Exception ex) {
            // Failures roll back the caller's transaction here instead of being rethrown.
            ex.printStackTrace();
            manager.getTransaction().rollback();
        }
    }

    /**
     * Verifica se a Unidade Gestora possui algum administrador
     *
     * @param codigoUGestora
     */
    private boolean hasAdministrador(CodigoUGestora codigoUGestora) {
        List result = null;
        try {
            // Matches by unit code and the literal level "Administrador". A failed query leaves
            // result null, so the unit counts as having no administrator.
            result = entityManager.createQuery("From Usuario where nivel = 'Administrador' and unidadeGestora.codigoUG = '" + codigoUGestora.getCodigoUG() + "'").getResultList();
        } catch (Exception ex) {
        }
        if (result == null || result.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Importa um *.dat para a tabela do banco no Entity Manager
     *
     * @param arquivo
     * @param em
     */
    private void importDataFile(String arquivo, EntityManager em) throws IOException, ClassNotFoundException {
        File arquivoSelecionado = null;
        ObjectInputStream ois = null;
        try {
            arquivoSelecionado = new File(arquivo);
            FileInputStream fis = new FileInputStream(arquivoSelecionado);
            ois = new ObjectInputStream(fis);
            // Lendo o arquivo
            while (true) {
                // Objects of any class are read one at a time until EOFException. Each is passed
                // to clearEntityId and then persisted.
                Object obj = null;
                try {
                    obj = ois.readObject();
                    clearEntityId(obj, em);
                } catch (EOFException eof) {
                    // Returning here still runs the finally block.
                    return;
                }
                em.persist(obj);
            }
        } catch (FileNotFoundException eFNF) {
            // Each failure is printed and rethrown to the caller.
            eFNF.printStackTrace();
            throw eFNF;
        } catch (IOException eIO) {
            eIO.printStackTrace();
            throw eIO;
        } catch (ClassNotFoundException eCNF) {
            eCNF.printStackTrace();
            throw eCNF;
        } finally {
            if (ois != null) {
                ois.close();
            }
            // apagando o arquivo de forma a impedir duplicação de dados
            if (arquivoSelecionado != null) {
                // The file is deleted on success and failure alike, so a later import needs the
                // archive extracted again.
                arquivoSelecionado.delete();
            }
        }
    }
    
    /**
     * limpa o campo de identificação da classe por objeto para evitar impedir a inserção por chave pré existentes
     */
    private void clearEntityId(Object obj, EntityManager em) {
        // Resets the id of each known reference type so persist inserts it as a new row; some
        // setters take null and others 0. Types not listed keep the id read from the file.
        // TipoAdministracao also loses its list of units.
        if (obj instanceof ClasseImportacao) {
            ((ClasseImportacao) obj).setId(null);
        } else if (obj instanceof ClasseExportacao) {
            ((ClasseExportacao) obj).setId(null);
        } else if (obj instanceof TipoAdministracao) {
            ((TipoAdministracao) obj).setIdTipoAdministracao(null);
            ((TipoAdministracao) obj).setCodigoUnidadeGestoraList(null);
        } else if (obj instanceof TipoRegimePrevidenciario) {
            ((TipoRegimePrevidenciario) obj).setId(0);
        } else if (obj instanceof TipoEscolaridade) {
            ((TipoEscolaridade) obj).setId(0);
        } else if (obj instanceof TipoRelacaoParentesco) {
            ((TipoRelacaoParentesco) obj).setId(0);
        } else if (obj instanceof TipoSituacaoFuncional) {
            ((TipoSituacaoFuncional) obj).setId(0);
        } else if (obj instanceof TipoFonteRecurso) {
            ((TipoFonteRecurso) obj).setId(0);
        } else if (obj instanceof TipoVinculo) {
            ((TipoVinculo) obj).setId(0);
        } else if (obj instanceof TipoMotivoInativacao) {
            ((TipoMotivoInativacao) obj).setId(0);
        } else if (obj instanceof TipoAtoPessoal) {
            ((TipoAtoPessoal) obj).setId(0);
        } else if (obj instanceof TipoRegimeTrabalho) {
            ((TipoRegimeTrabalho) obj).setId(0);
        } else if (obj instanceof CodigoUF) {
            ((CodigoUF) obj).setId(null);
        } else if (obj instanceof  CodigoBanco) {
            ((CodigoBanco) obj).setId(null);
        } else if (obj instanceof  TipoFolha) {
            ((TipoFolha) obj).setId(null);
        } else if (obj instanceof  ControleTabela) {
            ((ControleTabela) obj).setId(null);
        }
    }
    
    /**
     * Busca a Unidade Gestora pelo código
     *
     * @param codigoUG
     * @param manager
     */
    private UnidadeGestora findUnidadeGestora(String codigoUG, EntityManager manager) {
        UnidadeGestora gestora = null;
        try {
            // Two rows with the same code make getSingleResult throw NonUniqueResultException,
            // which is not caught here.
            gestora = (UnidadeGestora) manager.createQuery("From UnidadeGestora where codigoUG = '" + codigoUG + "'").getSingleResult();
            return gestora;
        } catch (NoResultException erro) {
            // No match: the stack trace is printed, a dialog is shown, and null is returned.
            erro.printStackTrace();
            JOptionPane.showMessageDialog(this,
                    "Não foi encontrada nenhuma Unidade Gestora com o código pesquisado.",
                    "Código não encontrado...", JOptionPane.ERROR_MESSAGE);
        }
        return gestora;
    }

    /**
     * Verifica e cria a pasta da UG e a pasta do banco dentro dela
     *
     * @param raiz
     */
    private void ensureBancoFolder(File raiz) {
        // criando a pasta da UG
        if (!raiz.exists()) {
            // The paths are relative to the working directory, and mkdir results are ignored.
            raiz.mkdir();
        }
            // Verificar a pasta Banco dentro da pasta da UG
            File pasta = new File(raiz, "Banco");
            if (!pasta.exists()) {
                pasta.mkdir();
            }
        
    }

    /**
     * Insere a versão inicial do Banco de Dados
     *
     * @param manager
     */
    private void insertVersaoBancoInicial(EntityManager manager) {
        VersaoBanco versaoBanco = new VersaoBanco();
        // Every unit database starts at version number "1.0".
        versaoBanco.setNumero("1.0");
        versaoBanco.setDescricao("Instalação do Sistema.");
        manager.persist(versaoBanco);
    }

    /**
     * Copia as Unidades Gestoras Administrativas cadastradas no banco principal
     * para a Unidade Gestora
     *
     * @param gestora
     * @param manager
     * @throws Exception 
     */
    private void copyUnidadeGestoraAdm(UnidadeGestora gestora, EntityManager manager) throws Exception {
        // Reads from the main database through the shared entityManager and writes new
        // UnidadeGestoraAdm rows through the unit manager, each linked to the unit just persisted.
        // An empty list adds nothing.
        List<CodigoUGestoraAdm> lista = entityManager.createQuery("From CodigoUGestoraAdm where codigoUnidadeGestora.codigoUG = '" + gestora.getCodigoUG() + "'").getResultList();
        for (CodigoUGestoraAdm codigoUGestoraAdm : lista) {   
            UnidadeGestoraAdm unidadeGestoraAdm = new UnidadeGestoraAdm();
            unidadeGestoraAdm.setDescricao(codigoUGestoraAdm.getDescricao());
            unidadeGestoraAdm.setNumeroUGAdm(codigoUGestoraAdm.getNumeroUGAdm());
            unidadeGestoraAdm.setStatus(codigoUGestoraAdm.getStatus());
            unidadeGestoraAdm.setUnidadeGestora(gestora);
            manager.persist(unidadeGestoraAdm);
        }
    }

    /**
     * Verifica se o -numeroUGAdm- foi cadastrado anteriormente
     *
     * @param codigo
     * @param manager
     */
    private boolean admExists(String codigo, EntityManager manager) {
        boolean exists = false;
        try {
            // Any single match counts. More than one match makes getSingleResult throw
            // NonUniqueResultException, which is not caught here.
            manager.createQuery("From CodigoUGestoraAdm where numeroUGAdm = '" + codigo + "'").getSingleResult();
            exists = true;
        } catch (NoResultException ne) {
            exists = false;
        }
        return exists;
    }

    /**
     * Recupera a Unidade Gestora pelo código; não encontrando, tenta pela UG
     * principal do órgão (prefixo + "001")
     *
     * @param codigoUG
     * @param manager
     */
    private CodigoUGestora findCodigoUGestora(String codigoUG, EntityManager manager) {
        CodigoUGestora codigoUGestora = null;
        try {
            // First tries an exact match on the full code.
            codigoUGestora = (CodigoUGestora) manager.createQuery(
                    "From CodigoUGestora "
                    + "where codigoUG = '" + codigoUG + "'").getSingleResult();
        } catch (NoResultException ne) {
            // tentar encontrar somente a UG
            codigoUG = codigoUG.substring(0, 3) + "001";
            // The fallback keeps the first three characters and appends "001", so "123456" becomes
            // "123001". This second lookup is not guarded, so its NoResultException reaches the
            // caller.
            return (CodigoUGestora) manager.createQuery(
                    "From CodigoUGestora "
                    + "where codigoUG = '" + codigoUG + "'").getSingleResult();
        }
        return codigoUGestora;
    }

    /**
     * Importa as Unidades Gestoras administrativas
     */
    private void importUnidadeGestoraAdm() {
        // Runs inside the transaction opened by upgradeDatabaseVersion and writes through the
        // shared entityManager.
        File arquivo = new File(ugZipFileName);
        File arquivoUGAdm = null;
        try {
            String inputDir = arquivo.getAbsolutePath().substring(0, arquivo.getAbsolutePath().indexOf(arquivo.getName())).replace("\\", "\\\\");
            ZipArchiver zip = new ZipArchiver();
            // UG.zip is extracted again into the working directory before its administrative file
            // is read.
            zip.extract(arquivo, inputDir);
            // Importando CodigoUGestoraAdm.dat
            arquivoUGAdm = new File(inputDir + "CodigoUGestoraAdm.dat");
            FileInputStream fis = new FileInputStream(arquivoUGAdm);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // Lendo o arquivo
            while (true) {
                CodigoUGestoraAdm tipo = null;
                try {
                    tipo = (CodigoUGestoraAdm) ois.readObject();
                    // Verificando se a UG administrativa já existe no banco de dados
                    if (!admExists(tipo.getNumeroUGAdm(), entityManager)) {
                        // Existing administrative units are skipped. A new one is linked to the
                        // unit whose code equals its own number, or failing that to the unit
                        // ending in 001, and is inserted with a fresh id.
                        tipo.setCodigoUnidadeGestora(findCodigoUGestora(tipo.getNumeroUGAdm(), entityManager));
                        tipo.setIdCodUGestora(null);
                        entityManager.persist(tipo);
                    }
                } catch (EOFException eof) {
                    break;
                }
            }
            fis.close();
            ois.close();
            // apagando o arquivo
            arquivoUGAdm.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure rolls back the upgrade transaction opened by upgradeDatabaseVersion.
            entityManager.getTransaction().rollback();
        }
    }
    
    /**
     * Importa as Unidades Gestoras
     */
    private void importCodigoUGestora() {
        File arquivo = new File(ugZipFileName);
        File arquivoUG = null;
        try {
            String inputDir = arquivo.getAbsolutePath().substring(0, arquivo.getAbsolutePath().indexOf(arquivo.getName())).replace("\\", "\\\\");
            ZipArchiver zip = new ZipArchiver();
            zip.extract(arquivo, inputDir);
            // Importando CodigoUGestora.dat
            arquivoUG = new File(inputDir + "CodigoUGestora.dat");
            FileInputStream fis = new FileInputStream(arquivoUG);
            ObjectInputStream ois = new ObjectInputStream(fis);
            while (true) {
                CodigoUGestora tipo = null;
                try {
                    tipo = (CodigoUGestora) ois.readObject();
                    // Verificando se o TipoAdministracao já existe no banco de dados pela descrição
                    if (!recordExists("TipoAdministracao", "descricao", "'" + tipo.getTipoAdministracao().getDescricao() + "'")) {
                        // A TipoAdministracao not yet present by description is inserted as a new
                        // row before its unit.
                        tipo.getTipoAdministracao().setIdTipoAdministracao(null);
                        tipo.getTipoAdministracao().setCodigoUnidadeGestoraList(null);
                        entityManager.persist(tipo.getTipoAdministracao());
                    }
                } catch (EOFException eof) {
                    break;
                } catch (Exception ex) {
                    // Errors other than end of stream are printed, and the record still goes on to
                    // the duplicate check below.
                    ex.printStackTrace();
                }
                // Units already stored under the same code are left as they are; only new codes
                // are inserted.
                if (!recordExists("CodigoUGestora", "codigoUG", "'" + tipo.getCodigoUG() + "'")) {
                    entityManager.persist(tipo);
                }
            }
            fis.close();
            ois.close();
            // apagando o arquivo
            arquivoUG.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
            entityManager.getTransaction().rollback();
        }
    }
    
    /**
     * Método para apagar todo o registro da tabela CodigoUGestoraAdm
     * @param user
     * @param password
     * @param url
     * @param driverClass
     */
  private void deleteUnidadeGestoraAdmTable(String user, String password, String url, String driverClass) {

      DatabaseConnection conexao = null;
      Statement statement = null;
      try {
          conexao = new DatabaseConnection(user, password, url, driverClass);
          statement = conexao.getConnection().createStatement();

          // Removes every row through the connection helper, outside the JPA transaction. Errors
          // are printed, and the migration continues.
          conexao.executeUpdate("DELETE FROM TCE.CODIGO_UGESTORAADM");

      } catch (SQLException e) {
          e.printStackTrace();
      } catch (Exception e) {
          e.printStackTrace();
      } finally {
          try {
              statement.close();
              conexao.close();
          } catch (SQLException expt) {

          } catch (Exception ex) {

          }
      }
  }

    /**
     * Cria no SQL Server o banco informado e o schema TCE caso o banco ainda
     * não exista
     *
     * @param databaseName
     * @param url
     * @param driverClass
     */
    private void createDatabaseIfMissing(String databaseName, String url, String driverClass) {
        String urlServidor = url.substring(0, url.indexOf("databaseName=") + 13);
        String urlMaster = urlServidor + "master";
        // The credentials come from the unit parameters, whichever database is being created.
        String usuario = configDB.getParametrosBancoUG().get("hibernate.connection.username");
        String senha = configDB.getParametrosBancoUG().get("hibernate.connection.password");
        try {
            DatabaseConnection conexao = new DatabaseConnection(usuario, senha, urlMaster, driverClass);
            conexao.executeQuery("select name from sys.databases where name = '" + databaseName + "'");
            // No row means the database is missing. It is created from master, then reached
            // through the original URL to create the TCE schema, which the native queries in this
            // class use.
            if (!conexao.getResultSet().next()) {
                conexao.execute("create database [" + databaseName + "]");
                conexao.close();
                DatabaseConnection conexaoBanco = new DatabaseConnection(usuario, senha, url, driverClass);
                conexaoBanco.execute("create schema TCE");
                conexaoBanco.close();
            }
            conexao.close();
        } catch (SQLServerException e) {
            // Errors are only printed, and the caller goes on to create its factory regardless.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
