/*
 * Drives the login window end to end. Class setup prepares the run folder and opens and closes the
 * login once. Each test then opens a fresh login through its main method, and afterwards every
 * window and factory is closed. The tests cover a rejected release key, the rule that the first
 * user must be an Administrator, unsaved edits in the user and UG screens, wrong and right
 * passwords, a UG whose start fails, and password recovery by e-mail through a local SMTP server.
 * Most tests begin with prepararUG, which clears the users, releases the test UG and reloads the
 * login's UG list, so each one starts from a known database.
 */
package br.gov.pe.tce.sagres.gui;

import static br.gov.pe.tce.sagres.ApoioTela.*;
import static br.gov.pe.tce.sagres.BaseTeste.UG;
import static br.gov.pe.tce.sagres.gui.ApoioLogin.*;
import static org.junit.Assert.*;

import br.gov.pe.tce.sagres.entity.CodigoUGestora;
import br.gov.pe.tce.sagres.entity.Usuario;
import br.gov.pe.tce.sagres.gui.cadastros.CadastroUsuarios;
import br.gov.pe.tce.sagres.gui.cadastros.UnidadeGestoraCadastro;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.persistence.EntityManager;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 2 a 5 da tela de login: liberar UG, usuários, entrar, recuperar senha.
 */
public class LoginFrameTest {

    /**
     * Fresh login window for each test; abrir sets it and fecharTudo in fechar disposes of it.
     */
    private LoginFrame login;

    @BeforeClass
    public static void prepararInstalacao() throws Exception {
        // Opening and closing the login once in class setup runs the first start-up in the emptied
        // folder before any test timeout applies; each test then reopens the login on the database
        // this leaves.
        prepararPasta();
        abrirLogin();
        fecharTudo();
    }

    @Before
    public void abrir() throws Exception {
        login = abrirLogin();
    }

    @After
    public void fechar() throws Exception {
        fecharTudo();
    }

    @Test(timeout = 120000)
    public void chaveDeLiberacaoEhRecusadaEFecharRecarregaAsUGs() throws Exception {
        // The UG screen keeps its open instance in a static field, which is how the test reaches
        // it after the click.
        clicar(login, "btnNovaUnidadeGestora");
        UnidadeGestoraCadastro tela = UnidadeGestoraCadastro.instance;
        assertNotNull(tela);
        File chave = new File("chave.dat");
        // The key file only needs to exist with content that is not a valid key, so the validation
        // must reject it.
        Files.write(chave.toPath(), "chave qualquer".getBytes());
        JTable liberadas = (JTable) campo(tela, "tabela");
        // The row count is taken before the attempt so the test can prove a rejected key adds no
        // released UG.
        int antes = liberadas.getRowCount();
        clicar(tela, "btnNovo");
        preencher(tela, "fieldChave", chave.getAbsolutePath());
        clicar(tela, "btnValidar");
        assertTrue(textoMensagens(), textoMensagens().contains("A chave informada não é válida."));
        assertEquals(antes, liberadas.getRowCount());

        // Clearing the status first makes the final check meaningful: any text there afterwards
        // can only come from the login reloading its UGs when the screen closes.
        preencher(login, "txtStatus", "");
        clicar(tela, "btnFechar"); // há alteração pendente: responde "Sim" para descartar
        // Closing must clear the static instance and dispose of the frame, or the next click on
        // the login would reuse a dead screen.
        assertNull(UnidadeGestoraCadastro.instance);
        assertFalse(tela.getFrame().isDisplayable());
        assertFalse("o login recarregou as UGs", ((JTextField) campo(login, "txtStatus")).getText().isEmpty());
    }

    @Test(timeout = 120000)
    public void primeiroUsuarioDeveSerAdministrador() throws Exception {
        // Passing null as the name only releases the UG and creates no user, so the registration
        // screen is open to anyone and the first-user rule applies.
        prepararUG(login, null, null, null);
        clicar(login, "btnNovoUsuario");
        CadastroUsuarios tela = CadastroUsuarios.instance;
        assertNotNull(tela);
        clicar(tela, "novoButton");
        preencher(tela, "nomeField", "maria");
        preencher(tela, "emailField", "maria@localhost");
        preencher(tela, "senhaField", "abc");
        preencher(tela, "confirmacaoSenhaField", "abc");
        // A level other than Administrator for the first user must be refused before anything is
        // stored.
        escolher(tela, "nivelComboBox", "Nível 1");
        clicar(tela, "salvarButton");
        assertTrue(textoMensagens(), textoMensagens().contains("O primeiro usuário deve ser o administrador."));

        escolher(tela, "nivelComboBox", "Administrador");
        clicar(tela, "salvarButton");
        assertEquals("Transação concluída com sucesso.", ((JTextField) campo(tela, "mensagemField")).getText());
        // A separate EntityManager reads what the screen committed: exactly one user, an
        // Administrator, bound to the test UG.
        EntityManager em = LoginFrame.entityManagerFactory.createEntityManager();
        List<Usuario> usuarios = em.createQuery("From Usuario").getResultList();
        em.close();
        assertEquals(1, usuarios.size());
        assertEquals("Administrador", usuarios.get(0).getNivel());
        assertEquals(UG, usuarios.get(0).getUnidadeGestora().getCodigoUG());

        // havendo Administrador, só ele cadastra usuários
        clicar(tela, "sairButton");
        // A wrong Administrator password must keep the screen closed, leaving the static instance
        // null, with the request for credentials shown in the status field.
        informar(login, "maria", "errada");
        clicar(login, "btnNovoUsuario");
        assertNull(CadastroUsuarios.instance);
        assertEquals("Para cadastrar um novo usuário, informe o usuário e senha do Administrador.",
                ((JTextField) campo(login, "txtStatus")).getText());
    }

    @Test(timeout = 120000)
    public void aoClicarUmUsuarioDepoisDeNovoATelaUsaASenhaDele() throws Exception {
        prepararUG(login, "jose", "123", "jose@localhost");
        informar(login, "jose", "123"); // havendo Administrador, ele abre o cadastro
        clicar(login, "btnNovoUsuario");
        CadastroUsuarios tela = CadastroUsuarios.instance;
        // After Novo clears the form, selecting jose's row must load his record, including the
        // confirmation field, which must then hold his password "123" and not the blank of the new
        // record.
        clicar(tela, "novoButton");
        JTable tabela = (JTable) campo(tela, "usuariosTable");
        naTela(() -> tabela.setRowSelectionInterval(0, 0));
        assertEquals("jose", tabela.getValueAt(0, 1));
        assertEquals("123", new String(((javax.swing.JPasswordField) campo(tela, "confirmacaoSenhaField")).getPassword()));
    }

    @Test(timeout = 120000)
    public void novoNaTabelaOrdenadaSelecionaOUsuarioNovoQueSeguePendente() throws Exception {
        prepararUG(login, "jose", "123", "jose@localhost");
        informar(login, "jose", "123");
        clicar(login, "btnNovoUsuario");
        CadastroUsuarios tela = CadastroUsuarios.instance;
        JTable tabela = (JTable) campo(tela, "usuariosTable");
        // Sorts the view on column 1, the name column, so view and model indexes differ and the
        // screen must convert the selected row before reading it.
        naTela(() -> tabela.getRowSorter().toggleSortOrder(1));
        clicar(tela, "novoButton");
        assertNull(tabela.getValueAt(tabela.getSelectedRow(), 1)); // o usuário novo, sem nome, vem antes na ordem
        // Selecting row 1 moves to jose while the unnamed new user is still unsaved, so leaving
        // must warn about pending changes.
        naTela(() -> tabela.setRowSelectionInterval(1, 1));
        clicar(tela, "sairButton");
        assertTrue(textoMensagens(), textoMensagens().contains("Existem alterações não salvas"));
    }

    @Test(timeout = 120000)
    public void novoSeguidoDeOutraLinhaAvisaAoFecharAUnidadeGestora() throws Exception {
        // The same pending-change rule on the UG screen: a new record followed by selecting row 0
        // must still warn on closing.
        prepararUG(login, null, null, null);
        clicar(login, "btnNovaUnidadeGestora");
        UnidadeGestoraCadastro tela = UnidadeGestoraCadastro.instance;
        clicar(tela, "btnNovo");
        naTela(() -> ((JTable) campo(tela, "tabela")).setRowSelectionInterval(0, 0));
        clicar(tela, "btnFechar");
        assertTrue(textoMensagens(), textoMensagens().contains("Existem alterações não salvas"));
    }

    @Test(timeout = 180000)
    public void entrarRecusaSenhaErradaEAbreAJanelaPrincipal() throws Exception {
        prepararUG(login, "jose", "123", "jose@localhost");
        // A wrong password must show the error and open no main window.
        entrar(login, "jose", "999");
        assertTrue(textoMensagens(), textoMensagens().contains("Usuário e/ou senha inválido."));
        assertNull(janela(MainFrame.class));

        entrar(login, "jose", "123");
        MainFrame principal = (MainFrame) janela(MainFrame.class);
        assertNotNull(textoMensagens(), principal);
        // A successful entry disposes of the login, so it is no longer displayable.
        assertFalse(login.isDisplayable());
        assertEquals(UG, ((JTextField) campo(principal, "txtUnidadeGestora")).getText());
        assertEquals("jose", ((JTextField) campo(principal, "txtUsuario")).getText());
        // The main window starts at competence 1/2011 and shows version 1.11, the version the
        // database update ends at.
        assertEquals("1/2011", ((JTextField) campo(principal, "txtCompetencia")).getText());
        assertEquals("1.11", ((JTextField) campo(principal, "txtVersao")).getText());
        // Entering creates the UG's working folders under a directory named after the UG code.
        for (String pasta : new String[]{"Banco", "Backup", "Importar", "Exportar"}) {
            assertTrue(pasta, new File(UG, pasta).isDirectory());
        }
        // The main window's own factory points at the UG's database, which must already hold the
        // initial tables and version 1.11.
        EntityManager em = MainFrame.emf.createEntityManager();
        try {
            assertTrue("base inicial carregada", (Long) em.createQuery("select count(t) From TipoVinculo t").getSingleResult() > 0);
            assertEquals("1.11", em.createQuery("select v.numero From VersaoBanco v").getSingleResult());
        } finally {
            em.close();
        }
    }

    @Test(timeout = 180000)
    public void falhaAoIniciarUmaUGNaoGravaABaseNemPrendeOLoginNela() throws Exception {
        prepararUG(login, "jose", "123", "jose@localhost");
        // Releases a second UG, 201002, with its own Administrator directly in the login database,
        // then reloads the login's list so it shows both UGs.
        EntityManager em = LoginFrame.entityManagerFactory.createEntityManager();
        em.getTransaction().begin();
        CodigoUGestora outra = (CodigoUGestora) em.createQuery("From CodigoUGestora where codigoUG = '201002'").getSingleResult();
        outra.setLiberada(Boolean.TRUE);
        Usuario ana = new Usuario();
        ana.setNome("ana");
        ana.setSenha("1");
        ana.setNivel("Administrador");
        ana.setEmail("ana@localhost");
        ana.setUnidadeGestora(outra);
        em.persist(ana);
        em.getTransaction().commit();
        em.close();
        naTela(() -> login.onCadastro(new CodigoUGestora()));
        JComboBox<?> ugs = (JComboBox<?>) campo(login, "cbUnidadeGestora");
        // The order of the two UGs in the combo is not fixed, so the index is chosen from the
        // first item: if item 0 starts with 201002 index 0 is used, otherwise 1.
        escolher(login, "cbUnidadeGestora", String.valueOf(ugs.getItemAt(0)).startsWith("201002") ? 0 : 1);
        File base = new File("baseInicial.zip"), guardada = new File("baseInicial.guardada");
        // Moving baseInicial.zip aside makes the start of the new UG fail; finally moves it back
        // even if the entry throws, so the second entry below and later tests find it.
        Files.move(base.toPath(), guardada.toPath());
        try {
            entrar(login, "ana", "1"); // sem as tabelas básicas a UG não é iniciada
        } finally {
            Files.move(guardada.toPath(), base.toPath());
        }
        assertTrue(textoMensagens(), textoMensagens().contains("Não foi possível carregar as tabelas iniciais do sistema."));
        // A failed start must open no main window and leave the login usable.
        assertNull(janela(MainFrame.class));

        // Same index choice, this time for the test UG.
        escolher(login, "cbUnidadeGestora", String.valueOf(ugs.getItemAt(0)).startsWith(UG) ? 0 : 1);
        entrar(login, "jose", "123");
        assertNotNull(textoMensagens(), janela(MainFrame.class));
        // The database URL must lead to the test UG's folder and not to 201002, showing that the
        // failed attempt did not keep the login bound to the other UG.
        assertTrue(MainFrame.urlBanco, MainFrame.urlBanco.contains(UG + "/Banco/" + UG));
    }

    @Test(timeout = 120000)
    public void recuperarSenhaEnviaEmail() throws Exception {
        int porta;
        // Binding to port 0 lets the system pick a free port; the socket is closed right away so
        // GreenMail can bind the same port.
        try (ServerSocket livre = new ServerSocket(0)) {
            porta = livre.getLocalPort();
        }
        // Overwrites the email.properties that prepararPasta copied, so the application sends mail
        // to the local server on that port.
        try (FileWriter config = new FileWriter("email.properties")) {
            config.write("email.smtp.host=localhost\nemail.smtp.port=" + porta
                    + "\nemail.remetente=sagres@localhost\nemail.destinatario=suporte@localhost\n");
        }
        GreenMail smtp = new GreenMail(new ServerSetup(porta, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            prepararUG(login, "ana", "segredo", "ana@localhost");
            // Only the user name is filled in; recovery must find the user and mail the stored
            // password together with the UG code.
            preencher(login, "txtUsuario", "ana");
            clicar(login, "btnRecuperarSenha");
            // Waits up to 10 seconds for exactly one incoming message before reading it.
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            MimeMessage email = smtp.getReceivedMessages()[0];
            String texto = String.valueOf(email.getContent());
            assertTrue(email.getSubject(), email.getSubject().contains("ana"));
            assertTrue(texto, texto.contains("Senha: segredo") && texto.contains(UG));
        } finally {
            // The server is stopped in finally so a failed assertion does not leave the port
            // bound.
            smtp.stop();
        }
    }
}
