/*
 * Main application window opened after login, holding a toolbar, a menu bar and a read-only header
 * that shows the selected management unit, its reference month/year, the user and the version. The
 * constructor stores the EntityManagerFactory and the chosen unit in static fields that other
 * screens and the migration helpers read. It then calls verificarVersaoBanco, which loads the
 * stored schema version and runs the step migrations in order up to 1.11. Menu and toolbar
 * listeners forward to private handlers that build a dialog or report and display it through the
 * static showDialog/showFrame helpers. Switching user closes the factory and opens a new
 * LoginFrame, while exiting asks first and then ends the JVM.
 */
package br.gov.pe.tce.sagres.gui;

import br.gov.pe.tce.sagres.entity.ClasseExportacao;
import br.gov.pe.tce.sagres.entity.CodigoUGestoraAdm;
import br.gov.pe.tce.sagres.entity.UnidadeGestora;
import br.gov.pe.tce.sagres.entity.UnidadeGestoraAdm;
import br.gov.pe.tce.sagres.entity.VersaoBanco;
import br.gov.pe.tce.sagres.gui.backup.BackupDialog;
import br.gov.pe.tce.sagres.gui.backup.DataTreatmentDialog;
import br.gov.pe.tce.sagres.gui.backup.DatabaseMaintenanceDialog;
import br.gov.pe.tce.sagres.gui.backup.ExportacaoDadosDialog;
import br.gov.pe.tce.sagres.gui.backup.ImportacaoDialog;
import br.gov.pe.tce.sagres.gui.backup.ValidationDialog;
import br.gov.pe.tce.sagres.gui.cadastros.CargoCadastro;
import br.gov.pe.tce.sagres.gui.cadastros.FolhaPagamentoCadastro;
import br.gov.pe.tce.sagres.gui.cadastros.LotacaoCadastroDialog;
import br.gov.pe.tce.sagres.gui.cadastros.ServidorPanel;
import br.gov.pe.tce.sagres.gui.cadastros.UnidadeGestoraCadastro;
import br.gov.pe.tce.sagres.gui.listeners.WindowCloseListener;
import br.gov.pe.tce.sagres.gui.reports.PayrollReportDialog;
import br.gov.pi.tce.sagres.utils.DatabaseConnection;
import br.gov.pi.tce.sagres.utils.ExibeRelThread;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.NoResultException;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Classe responsável pela representação do formulário principal do programa.
 */
public class MainFrame extends JFrame {
    /**
     * Platform path separator, read from the system property once when the class loads.
     */
    public final static String FILE_SEPARATOR = System.getProperty("file.separator");
    /**
     * Shared by the whole application and set by the constructor. trocarUsuario,
     * trocarUsuarioBotao and confirmarSaida close it, after which no EntityManager can be created
     * from it until a later MainFrame stores a new factory here.
     */
    public static EntityManagerFactory emf;
    /**
     * Unit picked at login. existeCodigoUGAdm, copiarUGAdmParaBanco and the migrations read it, so
     * it has to be set before verificarVersaoBanco runs.
     */
    public static UnidadeGestora unidadeGestora;
    /**
     * Together with driverBanco, handed by tabelasInternas to the report thread as the JDBC URL
     * and driver class; this class never assigns either field.
     */
    public static String urlBanco;
    public static String driverBanco;
    /**
     * Appended to the title of every window opened through showDialog or showFrame, and shown in
     * the header. It equals the last target version that verificarVersaoBanco can reach.
     */
    public static String VERSION = "1.11";
    private JMenu menuAjuda;
    private JMenu menuDados;
    private JMenu menuInformes;
    private JMenu menuRelatorios;
    private JMenu menuSistema;
    private JToolBar toolBar;
    private JButton sairButton;
    private JButton trocarUsuarioButton;
    private JLabel lblUnidadeGestora;
    private JLabel lblUsuario;
    private JLabel lblCompetencia;
    private JLabel lblVersao;
    private JLabel logoLabel;
    private JMenuItem itemCargo;
    private JMenuItem itemFolhaPagamento;
    private JMenuItem itemTrocarUG;
    private JMenuItem itemLerArquivos;
    private JMenuItem itemBackup;
    private JMenuItem itemFolhaRelatorio;
    private JMenuItem itemGerarInformacoes;
    private JMenuItem itemSiteCFR;
    private JMenuItem itemTratamentoDados;
    private JMenuItem itemUnidadeGestora;
    private JMenuItem itemLotacao;
    private JMenu menuInformesGerais;
    private JMenu menuRelatoriosEspeciais;
    private JMenuItem itemServidor;
    private JMenuBar menuBar;
    private JMenuItem itemTabelasInternas;
    private JMenuItem itemValidarDados;
    private JMenuItem itemManutencao;
    private JPanel mainPanel;
    private JPanel centerPanel;
    private JSeparator separator1;
    private JSeparator separator2;
    private JTextField txtUnidadeGestora;
    private JTextField txtCompetencia;
    private JTextField txtDescricao;
    private JTextField txtUsuario;
    private JTextField txtVersao;
    private JPanel logoPanel;
    private JMenuItem itemSair;
    
    /**
     * The order of steps matters here. initComponents creates the header fields before they are
     * filled, and unidadeGestora is stored before verificarVersaoBanco because the migrations read
     * it. Competence is written as month, slash, year, so month 3 of 2011 shows as "3/2011".
     */
    public MainFrame(EntityManagerFactory entityManagerFactory, UnidadeGestora ug, String usuario) {
        emf = entityManagerFactory;
        initComponents();
        txtUnidadeGestora.setText(ug.getCodigoUG());
        txtDescricao.setText(ug.getDescricao());
        txtCompetencia.setText(ug.getMesReferencia() + "/" + ug.getAnoReferencia());
        txtUsuario.setText(usuario);
        // Replaces the "1.0" placeholder that initComponents puts in this field.
        txtVersao.setText(VERSION);
        // The frame is maximised only after pack() in initComponents has computed its preferred
        // size.
        setExtendedState(JFrame.MAXIMIZED_BOTH);
        addWindowListener(new WindowCloseListener(this));
        unidadeGestora = ug;
        // Runs the schema migration synchronously inside the constructor, so the frame is fully
        // built only after every pending step has run or failed.
        verificarVersaoBanco();
    }
    
    /**
     * Creates every widget first and then configures them. The content pane stacks three parts
     * vertically: the toolbar, the logo area and the header strip. The menu bar holds Sistema,
     * Informes, Dados, Relatórios and Ajuda, and each item's listener does nothing but call one
     * private handler of this frame.
     */
    private void initComponents() {
        toolBar = new JToolBar();
        sairButton = new JButton();
        trocarUsuarioButton = new JButton();
        logoPanel = new JPanel();
        logoLabel = new JLabel();
        centerPanel = new JPanel();
        mainPanel = new JPanel();
        lblUnidadeGestora = new JLabel();
        txtUnidadeGestora = new JTextField();
        txtDescricao = new JTextField();
        lblUsuario = new JLabel();
        txtUsuario = new JTextField();
        lblCompetencia = new JLabel();
        txtCompetencia = new JTextField();
        lblVersao = new JLabel();
        txtVersao = new JTextField();
        menuBar = new JMenuBar();
        menuSistema = new JMenu();
        itemSair = new JMenuItem();
        itemTrocarUG = new JMenuItem();
        menuInformes = new JMenu();
        menuInformesGerais = new JMenu();
        itemUnidadeGestora = new JMenuItem();
        itemLotacao = new JMenuItem();
        itemCargo = new JMenuItem();
        itemServidor = new JMenuItem();
        itemFolhaPagamento = new JMenuItem();
        menuDados = new JMenu();
        itemLerArquivos = new JMenuItem();
        separator1 = new JSeparator();
        itemGerarInformacoes = new JMenuItem();
        separator2 = new JSeparator();
        itemValidarDados = new JMenuItem();
        itemTratamentoDados = new JMenuItem();
        itemBackup = new JMenuItem();
        itemManutencao = new JMenuItem();
        menuRelatorios = new JMenu();
        menuRelatoriosEspeciais = new JMenu();
        itemTabelasInternas = new JMenuItem();
        itemFolhaRelatorio = new JMenuItem();
        menuAjuda = new JMenu();
        itemSiteCFR = new JMenuItem();
        // Closing the window only disposes it. Only confirmarSaida ends the process, by calling
        // System.exit.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("SAGRES PESSOAL 2011 - Conselho Fiscal Regional");
        setBackground(new Color(255, 255, 255));
        // Icons are loaded from the classpath under /img, so the image files must be packaged with
        // the classes.
        setIconImage(new ImageIcon(getClass().getResource("/img/iconeTCE.jpg")).getImage());
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        sairButton.setIcon(new ImageIcon(getClass().getResource("/img/sair.png")));
        sairButton.setText("Sair do Sistema");
        sairButton.setFocusable(false);
        sairButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        sairButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        sairButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.sairBotao(evt);
                }
            });
        toolBar.add(sairButton);
        trocarUsuarioButton.setIcon(new ImageIcon(getClass().getResource("/img/trocausuario.png")));
        trocarUsuarioButton.setText("Trocar Usuário");
        trocarUsuarioButton.setFocusable(false);
        trocarUsuarioButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        trocarUsuarioButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        trocarUsuarioButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.trocarUsuarioBotao(evt);
                }
            });
        toolBar.add(trocarUsuarioButton);
        getContentPane().add(toolBar);
        logoPanel.setBackground(new Color(255, 255, 255));
        // A preferred size of 1024x800 reserves space for the logo area when pack() sizes the
        // frame.
        logoPanel.setPreferredSize(new Dimension(1024, 800));
        logoPanel.setLayout(new GridBagLayout());
        logoLabel.setIcon(new ImageIcon(getClass().getResource("/img/logoTCEPEInterno.png")));
        // Default GridBagConstraints place the logo and then the empty centerPanel side by side,
        // centred in the white area.
        logoPanel.add(logoLabel, new GridBagConstraints());
        logoPanel.add(centerPanel, new GridBagConstraints());
        getContentPane().add(logoPanel);
        // The header strip lays out label/field pairs left to right and wraps them if the width
        // runs out.
        mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        lblUnidadeGestora.setText("Unidade Gestora:");
        mainPanel.add(lblUnidadeGestora);
        txtUnidadeGestora.setColumns(7);
        // The header fields are display only. Their text changes only through code, for example
        // through the field returned by getCampoCompetencia.
        txtUnidadeGestora.setEditable(false);
        mainPanel.add(txtUnidadeGestora);
        txtDescricao.setColumns(20);
        txtDescricao.setEditable(false);
        mainPanel.add(txtDescricao);
        lblUsuario.setText("Usuário:");
        mainPanel.add(lblUsuario);
        txtUsuario.setColumns(10);
        txtUsuario.setEditable(false);
        mainPanel.add(txtUsuario);
        lblCompetencia.setText("Competência:");
        mainPanel.add(lblCompetencia);
        txtCompetencia.setColumns(7);
        txtCompetencia.setEditable(false);
        mainPanel.add(txtCompetencia);
        lblVersao.setText("Versão:");
        mainPanel.add(lblVersao);
        txtVersao.setColumns(5);
        txtVersao.setEditable(false);
        txtVersao.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder text, overwritten with VERSION by the constructor.
        txtVersao.setText("1.0");
        // Pressing Enter in the version field calls onVersaoAction, whose body is empty.
        txtVersao.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.onVersaoAction(evt);
                }
            });
        mainPanel.add(txtVersao);
        getContentPane().add(mainPanel);
        // Alt+S opens the Sistema menu. The other menus use I, D, R and A.
        menuSistema.setMnemonic('S');
        menuSistema.setText("Sistema");
        itemTrocarUG.setIcon(new ImageIcon(getClass().getResource("/img/trocausuario.png")));
        itemTrocarUG.setText("Trocar usuário / Unidade Gestora");
        // Does the same as the toolbar's Trocar Usuário button, through a separate handler with an
        // identical body.
        itemTrocarUG.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.trocarUsuario(evt);
                }
            });
        menuSistema.add(itemTrocarUG);
        itemSair.setIcon(new ImageIcon(getClass().getResource("/img/sair.png")));
        itemSair.setText("Sair do Sistema");
        itemSair.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.sair(evt);
                }
            });
        menuSistema.add(itemSair);
        menuBar.add(menuSistema);
        menuInformes.setMnemonic('I');
        menuInformes.setText("Informes");
        menuInformesGerais.setIcon(new ImageIcon(getClass().getResource("/img/menuInformes.png")));
        menuInformesGerais.setText("Informes Gerais");
        itemUnidadeGestora.setIcon(new ImageIcon(getClass().getResource("/img/menuInformes.png")));
        itemUnidadeGestora.setText("Unidade Gestora");
        itemUnidadeGestora.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.cadastroUnidadeGestora(evt);
                }
            });
        menuInformesGerais.add(itemUnidadeGestora);
        // The Informes Gerais submenu holds only the unit item. Lotação, Cargo, Servidor and Folha
        // are added directly to Informes.
        menuInformes.add(menuInformesGerais);
        itemLotacao.setIcon(new ImageIcon(getClass().getResource("/img/menuInformes.png")));
        itemLotacao.setText("Lotação");
        itemLotacao.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.lotacao(evt);
                }
            });
        menuInformes.add(itemLotacao);
        itemCargo.setIcon(new ImageIcon(getClass().getResource("/img/menuInformes.png")));
        itemCargo.setText("Cargo");
        itemCargo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.cargo(evt);
                }
            });
        menuInformes.add(itemCargo);
        itemServidor.setIcon(new ImageIcon(getClass().getResource("/img/menuInformes.png")));
        itemServidor.setText("Servidor / Pensionista");
        itemServidor.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.servidorPensionista(evt);
                }
            });
        menuInformes.add(itemServidor);
        itemFolhaPagamento.setIcon(new ImageIcon(getClass().getResource("/img/menuInformes.png")));
        itemFolhaPagamento.setText("Folha Pagamento");
        itemFolhaPagamento.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.folhaPagamento(evt);
                }
            });
        menuInformes.add(itemFolhaPagamento);
        menuBar.add(menuInformes);
        menuDados.setMnemonic('D');
        menuDados.setText("Dados");
        itemLerArquivos.setIcon(new ImageIcon(getClass().getResource("/img/menuDados.png")));
        itemLerArquivos.setText("Ler Arquivos Intermediários");
        itemLerArquivos.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.importarDados(evt);
                }
            });
        menuDados.add(itemLerArquivos);
        menuDados.add(separator1);
        itemGerarInformacoes.setIcon(new ImageIcon(getClass().getResource("/img/menuDados.png")));
        itemGerarInformacoes.setText("Gerar Informações para o CFR");
        itemGerarInformacoes.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.exportarDados(evt);
                }
            });
        menuDados.add(itemGerarInformacoes);
        menuDados.add(separator2);
        itemValidarDados.setIcon(new ImageIcon(getClass().getResource("/img/menuDados.png")));
        itemValidarDados.setText("Validar dados cadastrados");
        itemValidarDados.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.validarDados(evt);
                }
            });
        menuDados.add(itemValidarDados);
        itemTratamentoDados.setIcon(new ImageIcon(getClass().getResource("/img/menuDados.png")));
        itemTratamentoDados.setText("Tratamento de Dados");
        itemTratamentoDados.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.tratarDados(evt);
                }
            });
        menuDados.add(itemTratamentoDados);
        itemBackup.setIcon(new ImageIcon(getClass().getResource("/img/menuDados.png")));
        itemBackup.setText("Backup");
        itemBackup.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.backup(evt);
                }
            });
        menuDados.add(itemBackup);
        itemManutencao.setIcon(new ImageIcon(getClass().getResource("/img/menuDados.png")));
        itemManutencao.setText("Manutenção (Derby)");
        itemManutencao.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.manutencaoBanco(evt);
                }
            });
        menuDados.add(itemManutencao);
        menuBar.add(menuDados);
        menuRelatorios.setMnemonic('R');
        menuRelatorios.setText("Relatórios");
        menuRelatoriosEspeciais.setIcon(new ImageIcon(getClass().getResource("/img/graficos.png")));
        menuRelatoriosEspeciais.setText("Relatórios Especiais");
        // Item-state changes on the submenu go to relatoriosEspeciaisChanged, which has an empty
        // body.
        menuRelatoriosEspeciais.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    MainFrame.this.relatoriosEspeciaisChanged(evt);
                }
            });
        itemTabelasInternas.setIcon(new ImageIcon(getClass().getResource("/img/graficos.png")));
        itemTabelasInternas.setText("Tabelas Internas");
        itemTabelasInternas.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.tabelasInternas(evt);
                }
            });
        menuRelatoriosEspeciais.add(itemTabelasInternas);
        itemFolhaRelatorio.setIcon(new ImageIcon(getClass().getResource("/img/graficos.png")));
        itemFolhaRelatorio.setText("Folha de Pagamento");
        itemFolhaRelatorio.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.folhaRelatorio(evt);
                }
            });
        menuRelatoriosEspeciais.add(itemFolhaRelatorio);
        menuRelatorios.add(menuRelatoriosEspeciais);
        menuBar.add(menuRelatorios);
        menuAjuda.setMnemonic('A');
        menuAjuda.setText("Ajuda");
        itemSiteCFR.setIcon(new ImageIcon(getClass().getResource("/img/browser.png")));
        itemSiteCFR.setText("Site do CFR");
        itemSiteCFR.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.abrirSite(evt);
                }
            });
        menuAjuda.add(itemSiteCFR);
        menuBar.add(menuAjuda);
        // The menu bar is attached before pack() so its height is counted in the frame's preferred
        // size.
        setJMenuBar(menuBar);
        pack();
    }
    
    /**
     * ImportacaoDialog keeps a static instancia. While it is non-null, the existing window is
     * shown and brought to the front rather than a second one being built.
     */
    private void importarDados(ActionEvent evt) {
        if (ImportacaoDialog.instancia != null) {
            ImportacaoDialog.instancia.setVisible(true);
            ImportacaoDialog.instancia.getJanela().toFront();
        } else {
            // The true flag makes the dialog modal, so showDialog blocks this handler until the
            // import window is closed.
            JDialog dialog = new JDialog(this, "Importação de Dados - Sagres 2011", true);
            MainFrame.showDialog(new ImportacaoDialog(dialog), dialog, this.getClass());
        }
    }
    
    private void relatoriosEspeciaisChanged(ItemEvent evt) {
    }
    
    /**
     * Available only for the embedded database. Otherwise an information message is shown and the
     * method returns before any dialog is created.
     */
    private void backup(ActionEvent evt) {
        if (!LoginFrame.configDB.isBancoEmbutido()) {
            JOptionPane.showMessageDialog(this,
                                          "O Backup do banco de dados para usuários do Sagres Folha 2011 em Sql Server\n"+
                                          "é de responsabilidade do DBA da instituição onde o sistema está instalado.",
                                          "Operação não disponível...",
                                          javax.swing.JOptionPane.INFORMATION_MESSAGE);
                        return;
        }
        JDialog dialog = new JDialog(this, "Backup - Sagres 2011", true);
        MainFrame.showDialog(new BackupDialog(dialog), dialog, this.getClass());
    }
    
    /**
     * Closes the shared factory first, then disposes this frame and opens a fresh LoginFrame. Any
     * screen still holding an EntityManager from the old factory loses its database access.
     */
    private void trocarUsuario(ActionEvent evt) {
        emf.close();
        this.dispose();
        LoginFrame login = new LoginFrame();
        login.setVisible(true);
        login.connect();
    }
    
    /**
     * The menu's Sair item and the toolbar button both go through confirmarSaida, so the
     * confirmation prompt is shown either way.
     */
    private void sair(ActionEvent evt) {
        confirmarSaida();
    }
    
    /**
     * Uses the same single-instance pattern as importarDados. The new dialog also receives this
     * frame.
     */
    private void exportarDados(ActionEvent event) {
        if (ExportacaoDadosDialog.instancia != null) {
            ExportacaoDadosDialog.instancia.setVisible(true);
            ExportacaoDadosDialog.instancia.getJanela().toFront();
        } else {
            JDialog dialog = new JDialog(this, "Exportação dos dados para o CFR - Sagres 2011", true);
            MainFrame.showDialog(new ExportacaoDadosDialog(dialog, this), dialog, this.getClass());
        }
    }
    
    /**
     * A new modal treatment dialog is built on every call. There is no instance reuse here.
     */
    private void tratarDados(ActionEvent event) {
        JDialog dialog = new JDialog(this, "Tratamento de Dados - Sagres 2011", true);
        MainFrame.showDialog(new DataTreatmentDialog(dialog, this), dialog, this.getClass());
    }
    
    private void sairBotao(ActionEvent evt) {
        confirmarSaida();
    }
    
    /**
     * Same body as trocarUsuario. A change to the user-switch sequence has to be made in both
     * methods.
     */
    private void trocarUsuarioBotao(ActionEvent evt) {
        emf.close();
        this.dispose();
        LoginFrame login = new LoginFrame();
        login.setVisible(true);
        login.connect();
    }
    
    /**
     * Opens a new modal validation dialog and blocks until the user closes it.
     */
    private void validarDados(ActionEvent event) {
        JDialog dialog = new JDialog(this, "Validação dos dados cadastrados - Sagres 2011", true);
        MainFrame.showDialog(new ValidationDialog(dialog), dialog, this.getClass());
    }
    
    /**
     * Opens the fixed address only when the platform supports Desktop and its BROWSE action. On
     * other systems, or when browse throws, the user sees nothing, because both exceptions are
     * caught and dropped.
     */
    private void abrirSite(ActionEvent event) {
        URI uri;
        try {
            uri = new URI("http://www.cfr.example");
            Desktop desktop = null;
            if (Desktop.isDesktopSupported()) {
                desktop = Desktop.getDesktop();
            }
            if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                desktop.browse(uri);
            }
        } catch (URISyntaxException ex) {
        } catch (IOException ex) {
        }
    }

    private void onVersaoAction(ActionEvent evt) {
    }
    
    /**
     * Same embedded-database guard as backup. With any other database, the maintenance dialog is
     * never opened.
     */
    private void manutencaoBanco(ActionEvent event) {
        if (!LoginFrame.configDB.isBancoEmbutido()) {
            JOptionPane.showMessageDialog(this,
                                          "A manutenção do banco de dados para usuários do Sagres 2011 em Sql Server\n"+
                                          "é de responsabilidade do DBA da instituição onde o sistema está instalado.",
                                          "Operação não disponível...",
                                          javax.swing.JOptionPane.INFORMATION_MESSAGE);
                        return;
        }
        JDialog dialog = new JDialog(this, "Manutenção - Sagres 2011", true);
        MainFrame.showDialog(new DatabaseMaintenanceDialog(dialog), dialog, this.getClass());
    }
    
    /**
     * Fills the report "relListaTabelas" using the static URL and driver plus the login
     * configuration's user and password. SUBREPORT_DIR is the relative path "reports/", so it
     * resolves against the process's working directory.
     */
    private void tabelasInternas(ActionEvent event) {
        try {
            Map params = new HashMap();
            params.put("SUBREPORT_DIR", "reports/");
            ExibeRelThread thread = new ExibeRelThread("relListaTabelas");
            thread.configurarRelatorio("reports/relListaTabelas",params,MainFrame.urlBanco,MainFrame.driverBanco,LoginFrame.configDB.getUsuario(),LoginFrame.configDB.getSenha());
            
            // The report runs on its own thread, so the menu action returns at once. Exceptions
            // raised inside that thread do not reach the catch below, which only covers setup and
            // start.
            thread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this,
                                          "Não foi possível criar o arquivo com os dados. Verifique a exceção gerada na saída do console.",
                                          "Erro...",
                                          javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Identical to abrirCadastroFolha. The form gets this frame as its controller before being
     * shown modally.
     */
    private void folhaPagamento(ActionEvent event) {
        JDialog dialog = new JDialog(this, "Folha de Pagamento - Sagres 2011", true);
        FolhaPagamentoCadastro folhaCadastro = new FolhaPagamentoCadastro(dialog);
        folhaCadastro.controller = this;
        MainFrame.showDialog(folhaCadastro, dialog, this.getClass());
    }
    
    /**
     * Public variant of folhaPagamento, so code holding a reference to this frame can open the
     * payroll form without a menu event.
     */
    public void abrirCadastroFolha() {
        JDialog dialog = new JDialog(this, "Folha de Pagamento - Sagres 2011", true);
        FolhaPagamentoCadastro folhaCadastro = new FolhaPagamentoCadastro(dialog);
        folhaCadastro.controller = this;
        MainFrame.showDialog(folhaCadastro, dialog, this.getClass());
    }
    
    private void servidorPensionista(ActionEvent event) {
        JDialog dialog = new JDialog(this, "Servidor ou Pensionista - Sagres 2011", true);
        MainFrame.showDialog(new ServidorPanel(dialog), dialog, this.getClass());
    }
    
    /**
     * Identical to abrirCargo. The form receives this frame as parentForm.
     */
    private void cargo(ActionEvent event) {
        JDialog dialog = new JDialog(this, "Cargo, Função ou Emprego - Sagres 2011", true);
        CargoCadastro cargoCadastro = new CargoCadastro(dialog);
        cargoCadastro.parentForm = this;
        MainFrame.showDialog(cargoCadastro, dialog, this.getClass());
    }

    /**
     * Public variant of cargo, for code that holds this frame and needs to open the position form.
     */
    public void abrirCargo() {
        JDialog dialog = new JDialog(this, "Cargo, Função ou Emprego - Sagres 2011", true);
        CargoCadastro cargoCadastro = new CargoCadastro(dialog);
        cargoCadastro.parentForm = this;
        MainFrame.showDialog(cargoCadastro, dialog, this.getClass());
    }
    
    /**
     * Opens a new modal dialog for location records; no reference to this frame is passed to the
     * panel.
     */
    private void lotacao(ActionEvent event) {
        JDialog dialog = new JDialog(this, "Lotação - Sagres 2011", true);
        MainFrame.showDialog(new LotacaoCadastroDialog(dialog), dialog, this.getClass());
    }
    
    private void cadastroUnidadeGestora(ActionEvent event) {
        JDialog dialog = new JDialog(this, "Cadastro de Unidade Gestora - Sagres 2011", true);
        MainFrame.showDialog(new UnidadeGestoraCadastro(dialog), dialog, this.getClass());
    }
    
    /**
     * Reuses the static payrollReportInstance when it exists. Otherwise it builds a plain,
     * non-modal JFrame, so this handler returns while the report window stays open.
     */
    private void folhaRelatorio(ActionEvent event) {
        if (PayrollReportDialog.payrollReportInstance != null) {
            PayrollReportDialog.payrollReportInstance.setVisible(true);
            PayrollReportDialog.payrollReportInstance.getJanela().toFront();
        } else {
            JFrame frame = new JFrame("Folha de Pagamento - Sagres Pessoal 2011");
            // The jasper, csv and pdf paths are passed as empty strings.
            String jasper = "";
            String csv = "";
            String pdf = "";
            Map parameters = new HashMap();
            // Month and year keys are present but mapped to null.
            parameters.put("MES_REFERENCIA",null);
            parameters.put("ANO_REFERENCIA",null);

            MainFrame.showFrame(new PayrollReportDialog(frame,"relFolhaPagamento",parameters,jasper,csv,pdf,"relFolhaPagamento"), frame, this.getClass());
        }
    }
    
    /**
     * faz a inicialização de um JDialog recebendo-o como parâmetro.
     */
    public static JDialog showDialog(JPanel panel, JDialog dialog, Class<?> clazz) {
        // The panel becomes the content pane before pack(), so the dialog is sized to fit it.
        dialog.setContentPane(panel);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // For example, the title "Backup - Sagres 2011" becomes "Backup - Sagres 2011 v.1.11".
        dialog.setTitle(dialog.getTitle() + " v." + VERSION);
        dialog.pack();
        // Passing null centres the dialog on the screen rather than on the main frame.
        dialog.setLocationRelativeTo(null);
        // For a modal dialog this call blocks until the dialog is hidden, so the return statement
        // runs only after the user closes it.
        dialog.setVisible(true);
        return dialog;
    }
    
    /**
     * faz a inicialização de um JFrame recebendo-o como parâmetro.
     */
    public static JFrame showFrame(JPanel panel, JFrame frame, Class<?> clazz) {
        // Same sequence as showDialog, but for a JFrame, which does not block. The frame is
        // returned while it is still on screen.
        frame.setContentPane(panel);
        // JDialog.DISPOSE_ON_CLOSE is the WindowConstants value, so closing the frame disposes it
        // rather than exiting.
        frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        frame.setTitle(frame.getTitle() + " v." + VERSION);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        // The icon is set after the frame becomes visible. The leading slash makes the path
        // absolute on the classpath, so any class passed in resolves the same file.
        frame.setIconImage(new ImageIcon(clazz.getResource("/img/iconeTCE.jpg")).getImage());
        return frame;
    }
    
    /**
     * Returns the live header field itself rather than its text, so a caller can change the
     * competence shown on screen.
     */
    public JTextField getCampoCompetencia() {
        return txtCompetencia;
    }
    
    /**
     * getSingleResult throws NoResultException when no row has this number, and that becomes
     * false. Two or more matching rows raise NonUniqueResultException, which is not caught here
     * and reaches the caller.
     */
    private boolean existeUGAdm(String numero, EntityManager manager) {
        boolean existe = false;
        try {
            manager.createQuery("From UnidadeGestoraAdm where numeroUGAdm = :numero")
                                               .setParameter("numero", numero).getSingleResult();
            existe = true;
        } catch (NoResultException e) {
            existe = false;
        }
        return existe;
    }
    
    /**
     * Matches on both the number and the code of the static unidadeGestora, so a number registered
     * only under another unit counts as absent.
     */
    private boolean existeCodigoUGAdm(String numero, EntityManager manager) {
        boolean existe = false;
        try {
            manager.createQuery("From CodigoUGestoraAdm where numeroUGAdm = :numero and " +
                                                            " codigoUnidadeGestora.codigoUG = :codigoUG")
                                               .setParameter("numero", numero)
                                               .setParameter("codigoUG", unidadeGestora.getCodigoUG()).getSingleResult();
            existe = true;
        } catch (NoResultException e) {
            existe = false;
        }
        return existe;
    }
    
    /**
     * Reads the first VersaoBanco row, or creates one at "1.0" on a fresh database, then walks a
     * chain of plain ifs. Because none is an else-if, each step changes the number so that the
     * next test matches, and one call can climb from 1.0 to 1.11. A number that matches none of
     * the tests, such as "1.11", passes through unchanged.
     */
    private void verificarVersaoBanco() {
        String jpql = "FROM VersaoBanco";
        EntityManager manager = MainFrame.emf.createEntityManager();
        // The transaction opens before the read, so that creating the row and every version-number
        // change are committed together at the end.
        manager.getTransaction().begin();
        try {
            List arr = manager.createQuery(jpql).getResultList();
            VersaoBanco versaoBanco = null;
            // Only the first row returned is used. A table holding a single "1.5" row skips to the
            // 1.5 branch and runs 1.5→1.6 through 1.10→1.11, ending at "1.11".
            if (arr.size() > 0) {
                versaoBanco = (VersaoBanco) arr.get(0);
            } else {
                // A missing row counts as a fresh install, so the new row at "1.0" makes every
                // migration below run.
                versaoBanco = new VersaoBanco();
                versaoBanco.setNumero("1.0");
                versaoBanco.setDescricao("Instalação do Sistema.");
                manager.persist(versaoBanco);
            }
            //Verifica a versão de migração do banco. Caso ainda não tenha migrado
            //é efetuada a migração...
            if (versaoBanco.getNumero().equals("1.0")) {
                // The migration runs before the number changes, so a step that throws leaves the
                // number at its old value and the rollback below discards it.
                migrar10Para11();
                versaoBanco.setNumero("1.1");
            }
            if (versaoBanco.getNumero().equals("1.1")) {                
                migrar11Para12();
                versaoBanco.setNumero("1.2");
            }
            if (versaoBanco.getNumero().equals("1.2")) {
                migrar12Para13();
                versaoBanco.setNumero("1.3");
            }
            // "1.3.1" is treated like "1.3" and moved to 1.4.
            if (versaoBanco.getNumero().equals("1.3") ||
                versaoBanco.getNumero().equals("1.3.1")) {
                migrar13Para14();
                versaoBanco.setNumero("1.4");
            }
            if (versaoBanco.getNumero().equals("1.4")) {
                migrar14Para15();
                versaoBanco.setNumero("1.5");
            }
            if (versaoBanco.getNumero().equals("1.5")) {
                migrar15Para16();
                versaoBanco.setNumero("1.6");
            }
            if (versaoBanco.getNumero().equals("1.6")) {
                migrar16Para17();
                versaoBanco.setNumero("1.7");
            }
            if (versaoBanco.getNumero().equals("1.7")) {
                migrar17Para18();
                versaoBanco.setNumero("1.8");
            }
            if (versaoBanco.getNumero().equals("1.8")) {
                migrar18Para19();
                versaoBanco.setNumero("1.9");
            }
            if (versaoBanco.getNumero().equals("1.9")) {
                migrar19Para110();
                versaoBanco.setNumero("1.10");
            }
            if (versaoBanco.getNumero().equals("1.10")) {
                migrar110Para111();
                versaoBanco.setNumero("1.11");
            }
        } catch (Exception e) {
            e.printStackTrace();
            manager.getTransaction().rollback();
            manager.close();
            return;
        }
        // Reached only when no step threw. The managed VersaoBanco is written with its final
        // number.
        manager.getTransaction().commit();
        manager.close();
    }

    /**
     * Método que efetua a migração entre a versão 1.0 e 1.1.
     * Uma vez migrado para a versão 1.1 torna-se desnecessário a sua execução.
     */
    public void migrar10Para11(){
        /*OPERAÇÕES QUE DEVERAM SER EXECUTADAS PARA MIGRAÇÃO DA VERSÃO 1.0 PARA A 1.1*/
        /*
         * O método alterarNumeroConta() altera o campo NU_CONTA da tabela HISTORICO_PESSOAL
         * para varchar(12).
         */
        alterarNumeroConta();
    }
    
    /**
     * Método que efetua a migração entre a versão 1.1 e 1.2.
     * Uma vez migrado para a versão 1.2 torna-se desnecessário a sua execução.
     */
    public void migrar11Para12(){
        /*OPERAÇÕES QUE DEVERAM SER EXECUTADAS PARA MIGRAÇÃO DA VERSÃO 1.1 PARA A 1.2*/
        alterarColunasBanco();
    }
    
    /**
     * Método que efetua a migração entre a versão 1.2 e 1.3.
     * Uma vez migrado para a versão 1.3 torna-se desnecessário a sua execução.
     */
    public void migrar12Para13(){
    }
    
    /**
     * Método que efetua a migração entre a versão 1.3 e 1.4.
     * Uma vez migrado para a versão 1.4 torna-se desnecessário a sua execução.
     */
    public void migrar13Para14(){
    }

    /**
     * Método que efetua a migração entre a versão 1.4 e 1.5.
     * Uma vez migrado para a versão 1.5 torna-se desnecessário a sua execução.
     */
    public void migrar14Para15(){
        /*OPERAÇÕES QUE DEVERAM SER EXECUTADAS PARA MIGRAÇÃO DA VERSÃO 1.4 PARA A 1.5*/
        /*
         * Método para registrar a classe VersaoBanco na tabela de classes de exportação.
         */
        registrarClasseVersao();
    }
    
    /**
     * Método que efetua a migração entre a versão 1.5 e 1.6.
     * Uma vez migrado para a versão 1.6 torna-se desnecessário a sua execução.
     */
    public void migrar15Para16(){
    }

    /**
     * Método que efetua a migração entre a versão 1.6 e 1.7.
     * Uma vez migrado para a versão 1.7 torna-se desnecessário a sua execução.
     */
    public void migrar16Para17(){
    }

    /**
     * Método que efetua a migração entre a versão 1.7 e 1.8.
     * Uma vez migrado para a versão 1.8 torna-se desnecessário a sua execução.
     */
    public void migrar17Para18(){
    }

    /**
     * Método que efetua a migração entre a versão 1.8 e 1.9.
     * Uma vez migrado para a versão 1.9 torna-se desnecessário a sua execução.
     */
    public void migrar18Para19(){
    }

    /**
     * Método que efetua a migração entre a versão 1.9 e 1.10.
     * Uma vez migrado para a versão 1.10 torna-se desnecessário a sua execução.
     */
    public void migrar19Para110(){
    }

    /**
     * Método que efetua a migração entre a versão 1.10 e 1.11.
     * Uma vez migrado para a versão 1.11 torna-se desnecessário a sua execução.
     */
    public void migrar110Para111(){
        /*OPERAÇÕES QUE DEVERAM SER EXECUTADAS PARA MIGRAÇÃO DA VERSÃO 1.10 PARA A 1.11*/
        /*
         * O método copiarUGAdmParaBanco() copia os registros da tabela CodigoUGestoraAdm
         * da Unidade Gestora atual, armazenada no banco de logins, para a tabela
         * UnidadeGestoraAdm, no banco principal, quando ainda não existirem.
         */
        copiarUGAdmParaBanco();
        /*
         * O método removerUGAdmOrfas() remove as Unidades Gestoras Administrativas que 
         * não estao registradas na tabela CodigoUGestoraAdm no banco central 
         * (login do sagres).
         */
        removerUGAdmOrfas();
    }
    
    /*
     * MÉTODOS PARA MIGRAÇÃO DOS DADOS DO BANCO ENTRE AS VERSÕES 
     */
    
    private void alterarColunasBanco() {
        // Opens a direct connection from the login configuration's user, password and the unit
        // database's Hibernate URL and driver. It then makes ID_BANCO, NU_CONTA and NU_AGENCIA
        // nullable.
        DatabaseConnection conexao = null;
        try {
            conexao = new DatabaseConnection(LoginFrame.configDB.getUsuario(),LoginFrame.configDB.getSenha(),LoginFrame.configDB.getParametrosBancoUG().get("hibernate.connection.url"),LoginFrame.configDB.getParametrosBancoUG().get("hibernate.connection.driver_class"));
            if (LoginFrame.configDB.isBancoEmbutido()) {
                // Embedded-database syntax only changes nullability and does not restate the type.
                conexao.execute("ALTER TABLE tce.HISTORICO_PESSOAL ALTER ID_BANCO NULL");
                conexao.execute("ALTER TABLE tce.HISTORICO_PESSOAL ALTER NU_CONTA NULL");
                conexao.execute("ALTER TABLE tce.HISTORICO_PESSOAL ALTER NU_AGENCIA NULL");
            } else {
                // The non-embedded syntax restates each column's type along with NULL.
                conexao.execute("ALTER TABLE tce.HISTORICO_PESSOAL ALTER COLUMN ID_BANCO NUMERIC(19,0) NULL");
                conexao.execute("ALTER TABLE tce.HISTORICO_PESSOAL ALTER COLUMN NU_CONTA VARCHAR(12) NULL");
                conexao.execute("ALTER TABLE tce.HISTORICO_PESSOAL ALTER COLUMN NU_AGENCIA VARCHAR(6) NULL");
            }
        } catch (SQLException ex) {
            // Failures are logged and not rethrown, so verificarVersaoBanco still advances the
            // version to 1.2.
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // If the DatabaseConnection constructor failed, conexao is null here. The
            // NullPointerException then ends in the catch-all below.
            try {
                conexao.close();
            } catch (SQLException ignore){
            } catch (Exception ignore) {
            }
        }
    }
    
    /**
     * The confirmation has no parent window, so it is centred on the screen. Only YES closes the
     * factory, disposes the frame and exits with status 0; NO or closing the prompt leaves
     * everything open.
     */
    public void confirmarSaida() {
        if (JOptionPane.showConfirmDialog(null,"Deseja sair do sistema?","Confirme a mensagem.",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            MainFrame.emf.close();
            this.dispose();
            System.exit(0);
        }
    }
    
    /**
     * Deletes the row by running SQL on its own connection, outside the JPA managers used by
     * removerUGAdmOrfas. Each deletion therefore stands alone and is not undone by any rollback
     * there.
     */
    private void excluirUGAdm(String numeroCodigoUGAdm) {
        Statement stmt = null;
        DatabaseConnection conexao = null;
        try {
            conexao = new DatabaseConnection(LoginFrame.configDB.getUsuario(),LoginFrame.configDB.getSenha(),LoginFrame.configDB.getParametrosBancoUG().get("hibernate.connection.url"),LoginFrame.configDB.getParametrosBancoUG().get("hibernate.connection.driver_class"));
                stmt = conexao.getConnection().createStatement();
                conexao.execute("DELETE FROM tce.UGestoraAdm WHERE nu_CodUGestoraAdm = '" + numeroCodigoUGAdm + "'");
                conexao.close();
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                stmt.close();
                conexao.close();
            } catch (SQLException ignore){
            } catch (Exception ignore) {
            }
        }
    }
    
    /**
     * Widens NU_CONTA to VARCHAR(12). The embedded and non-embedded databases need different ALTER
     * syntax, and errors are logged rather than raised.
     */
    private void alterarNumeroConta() {
        DatabaseConnection conexao = null;
        try {
            conexao = new DatabaseConnection(LoginFrame.configDB.getUsuario(),LoginFrame.configDB.getSenha(),LoginFrame.configDB.getParametrosBancoUG().get("hibernate.connection.url"),LoginFrame.configDB.getParametrosBancoUG().get("hibernate.connection.driver_class"));
            if (LoginFrame.configDB.isBancoEmbutido()) {
                conexao.execute("ALTER TABLE tce.HISTORICO_PESSOAL ALTER NU_CONTA SET DATA TYPE VARCHAR(12)");
            } else {
                conexao.execute("ALTER TABLE tce.HISTORICO_PESSOAL ALTER NU_CONTA VARCHAR(12)");
            }
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                conexao.close();
            } catch (SQLException ignore){
            } catch (Exception ignore) {
            }
        }
    }
    
    /**
     * Inserts the VersaoBanco entry into ClasseExportacao only when a lookup by that name finds
     * none. Running it again therefore adds no duplicate. The insert commits in its own
     * transaction, separate from verificarVersaoBanco's.
     */
    private void registrarClasseVersao() {
        EntityManager manager = MainFrame.emf.createEntityManager();
        List resultado = manager.createQuery("FROM ClasseExportacao where nomeClasse = 'VersaoBanco'").getResultList();
        if (resultado.isEmpty()) {
            try {
                manager.getTransaction().begin();
                ClasseExportacao classe = new ClasseExportacao();
                // "S" is the export indicator value stored for the new entry.
                classe.setIndicadorExportacao("S");
                classe.setNomeClasse("VersaoBanco");
                manager.persist(classe);
                manager.getTransaction().commit();
            } catch (Exception e) {
                e.printStackTrace();
                manager.getTransaction().rollback();
            }
        }
        // Reached whether the entry already existed, was inserted or failed, so the manager is
        // released in each of those cases.
        manager.close();
    }
    
    /**
     * Reads the current unit's CodigoUGestoraAdm rows from the login database. For each number not
     * yet present in the main database, it creates a UnidadeGestoraAdm. For example, login codes
     * 10 and 20 against an existing main row 10 insert only 20.
     */
    private void copiarUGAdmParaBanco() {
        List arr;
        String jpql;
        // Two managers from two factories: the login database as source and the main database as
        // target.
        EntityManager managerLogin = LoginFrame.entityManagerFactory.createEntityManager();
        EntityManager managerPrincipal = MainFrame.emf.createEntityManager();
        jpql = "From CodigoUGestoraAdm where codigoUnidadeGestora.codigoUG = :codigoUG";
        arr = managerLogin.createQuery(jpql).setParameter("codigoUG", MainFrame.unidadeGestora.getCodigoUG()).getResultList();
        try {
            managerPrincipal.getTransaction().begin();
            for (CodigoUGestoraAdm cu : (List<CodigoUGestoraAdm>) arr) {
                if (!existeUGAdm(cu.getNumeroUGAdm(),managerPrincipal)) {
                    UnidadeGestoraAdm ugAdm = new UnidadeGestoraAdm();
                    ugAdm.setDescricao(cu.getDescricao());
                    ugAdm.setNumeroUGAdm(cu.getNumeroUGAdm());
                    ugAdm.setStatus(cu.getStatus());
                    // New rows are linked to the static unidadeGestora chosen at login.
                    ugAdm.setUnidadeGestora(MainFrame.unidadeGestora);
                    managerPrincipal.persist(ugAdm);
                }
            }
            // All inserts commit together, so a failure on one record leaves none of them saved.
            managerPrincipal.getTransaction().commit();
            managerPrincipal.close();
            managerLogin.close();
        } catch (Exception e) {
            e.printStackTrace();
            managerPrincipal.getTransaction().rollback();
            managerPrincipal.close();
            managerLogin.close();
            // a versão não é marcada como migrada: a cópia é refeita no próximo acesso
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Loads every UnidadeGestoraAdm in the main database, whatever its unit. It deletes each one
     * whose number has no CodigoUGestoraAdm row for the current unit in the login database. For
     * example, main rows 10 and 30 against a login code 10 remove 30.
     */
    private void removerUGAdmOrfas() {
        List arr;
        String jpql;
        EntityManager managerLogin = LoginFrame.entityManagerFactory.createEntityManager();
        EntityManager managerPrincipal = MainFrame.emf.createEntityManager();
        jpql = "From UnidadeGestoraAdm";
        arr = managerPrincipal.createQuery(jpql).getResultList();
        try {
            for (UnidadeGestoraAdm ugAdm : (List<UnidadeGestoraAdm>) arr) {
                // The check runs against the login manager, so what counts as orphaned depends on
                // the current unit's codes held in the login database.
                if (!existeCodigoUGAdm(ugAdm.getNumeroUGAdm(),managerLogin)) {
                    excluirUGAdm(ugAdm.getNumeroUGAdm());
                }
            }
            managerPrincipal.close();
            managerLogin.close();
        } catch (Exception e) {
            // Errors are printed and not rethrown, so verificarVersaoBanco still marks the version
            // as 1.11 even if some deletions did not happen.
            e.printStackTrace();
            managerPrincipal.getTransaction().rollback();
            managerPrincipal.close();
            managerLogin.close();
        }
    }
}
