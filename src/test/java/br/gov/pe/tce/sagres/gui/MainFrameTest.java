/*
 * Tests the main window after a real login. Before each test the login is opened, jose is
 * registered as Administrator of the test UG and the test enters with him; fecharTudo closes every
 * window and factory afterwards. The tests cover switching user back to the login, declining to
 * exit both by the exit button and by the window's close event, and the UG dialog opened from the
 * main window's menu.
 */
package br.gov.pe.tce.sagres.gui;

import static br.gov.pe.tce.sagres.ApoioTela.*;
import static br.gov.pe.tce.sagres.BaseTeste.UG;
import static br.gov.pe.tce.sagres.gui.ApoioLogin.*;
import static org.junit.Assert.*;

import br.gov.pe.tce.sagres.gui.cadastros.UnidadeGestoraCadastro;

import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 6 (janela principal): trocar usuário, sair (respondendo "Não"), e o cadastro de
 * Unidade Gestora aberto da janela principal, depois do login.
 */
public class MainFrameTest {

    private MainFrame principal;

    @BeforeClass
    public static void prepararInstalacao() throws Exception {
        // Only the folder is prepared here, so the first start-up happens in the first test's
        // setup.
        prepararPasta();
    }

    @Before
    public void entrarNoSistema() throws Exception {
        LoginFrame login = abrirLogin();
        prepararUG(login, "jose", "123", "jose@localhost");
        entrar(login, "jose", "123");
        // If entry fails, the message text becomes the failure reason.
        principal = (MainFrame) janela(MainFrame.class);
        assertNotNull(textoMensagens(), principal);
    }

    @After
    public void fechar() throws Exception {
        fecharTudo();
    }

    @Test(timeout = 120000)
    public void trocarUsuarioVoltaAoLogin() throws Exception {
        clicar(principal, "trocarUsuarioButton");
        assertFalse(principal.isDisplayable());
        LoginFrame login = (LoginFrame) janela(LoginFrame.class);
        assertNotNull(login);
        // The reopened login must list exactly the one UG released in setup.
        assertEquals(1, ((JComboBox) campo(login, "cbUnidadeGestora")).getItemCount());
    }

    @Test(timeout = 120000)
    public void sairRespondendoNaoMantemAJanela() throws Exception {
        // The answer to the confirmation is set to NO_OPTION, so both ways of closing are
        // declined.
        opcao = JOptionPane.NO_OPTION;
        clicar(principal, "sairButton");
        naTela(() -> principal.dispatchEvent(new WindowEvent(principal, WindowEvent.WINDOW_CLOSING)));
        // Both the button and the WINDOW_CLOSING event ask the same question, so the collected
        // text holds it twice, joined by a newline.
        assertEquals("Deseja sair do sistema?\nDeseja sair do sistema?", textoMensagens());
        assertTrue(principal.isDisplayable());
    }

    @Test(timeout = 120000)
    public void unidadeGestoraAbertaDaJanelaPrincipalListaAsLiberadas() throws Exception {
        UnidadeGestoraCadastro tela = abrirModal(principal, "itemUnidadeGestora", UnidadeGestoraCadastro.class);
        assertNotNull(tela);
        // Only the test UG was released, so the table lists one row whose first column is its
        // code.
        assertEquals(1, ((JTable) campo(tela, "tabela")).getRowCount());
        assertEquals(UG, ((JTable) campo(tela, "tabela")).getValueAt(0, 0));
        clicar(tela, "btnFechar");
        assertFalse(tela.getDialog().isDisplayable());
    }
}
