/*
 * Checks the very first start in an emptied folder. Class setup prepares the folder and opens the
 * login once; both tests share that window and the status text it showed at opening, and
 * everything is closed only after the last test. One test inspects the login database after the
 * installation files were loaded, the other checks that entering and password recovery with no UG
 * selected leave the login open.
 */
package br.gov.pe.tce.sagres.gui;

import static br.gov.pe.tce.sagres.ApoioTela.*;
import static br.gov.pe.tce.sagres.gui.ApoioLogin.*;
import static org.junit.Assert.*;

import javax.persistence.EntityManager;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 1: início do sistema numa pasta vazia (primeiro acesso).
 */
public class PrimeiroAcessoTest {

    /**
     * Static because the login is opened once in class setup and shared by both tests.
     */
    private static LoginFrame login;
    private static String statusInicial;

    @BeforeClass
    public static void iniciar() throws Exception {
        prepararPasta();
        login = abrirLogin();
        // Captured right after opening, before any test action can change the status.
        statusInicial = ((JTextField) campo(login, "txtStatus")).getText();
    }

    @AfterClass
    public static void encerrar() throws Exception {
        fecharTudo();
    }

    @Test(timeout = 120000)
    public void primeiroAcessoCarregaUGsSemLiberarNenhuma() throws Exception {
        assertNotNull("a tela de login abre", login);
        // No UG is released after a first start, so the combo is empty.
        assertEquals(0, ((JComboBox) campo(login, "cbUnidadeGestora")).getItemCount());
        assertEquals("Clique no ícone à direita para adicionar a Unidade Gestora.", statusInicial);
        EntityManager em = LoginFrame.entityManagerFactory.createEntityManager();
        try {
            // UG.zip carregado (CodigoUGestora, CodigoUGestoraAdm), nenhuma UG liberada
            assertTrue((Long) em.createQuery("select count(u) From CodigoUGestora u").getSingleResult() > 0);
            assertEquals(0L, em.createQuery("select count(u) From CodigoUGestora u where liberada = true").getSingleResult());
            assertTrue((Long) em.createQuery("select count(a) From CodigoUGestoraAdm a").getSingleResult() > 0);
            // a atualização da base principal levou a versão de 1.0 a 1.11
            assertEquals("1.11", em.createQuery("select v.numero From VersaoBanco v").getSingleResult());
        } finally {
            em.close();
        }
    }

    @Test(timeout = 120000)
    public void semUGSelecionadaEntrarERecuperarSenhaNaoFalham() throws Exception {
        // With no UG selected, both actions must leave the login open, open no main window and
        // keep the status hint unchanged.
        entrar(login, "alguem", "senha");
        clicar(login, "btnRecuperarSenha");
        assertTrue(login.isDisplayable());
        assertNull(janela(MainFrame.class));
        assertEquals("Clique no ícone à direita para adicionar a Unidade Gestora.",
                ((JTextField) campo(login, "txtStatus")).getText());
    }
}
