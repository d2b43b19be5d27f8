package br.gov.pe.tce.sagres.gui;

import static br.gov.pe.tce.sagres.ApoioTela.*;
import static br.gov.pe.tce.sagres.BaseTeste.UG;
import static br.gov.pe.tce.sagres.BaseTeste.consultar;
import static br.gov.pe.tce.sagres.gui.ApoioLogin.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import br.gov.pe.tce.sagres.gui.cadastros.LotacaoCadastroDialog;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/**
 * Modo servidor: configDB.dat da opção "Sql Server" do GeradorDados (PostgreSQL) e client.properties
 * apontando para esta máquina; as bases são as que instalacao/servidor/preparar-postgres.sh prepara.
 */
public class ModoServidorTest {

    @After
    public void fechar() throws Exception {
        fecharTudo();
    }

    @Test(timeout = 240000)
    public void primeiroAcessoEntradaEMensagensDoDBANoPostgres() throws Exception {
        // The folder is prepared first; the server configuration files are then written into the
        // working directory over any existing copies.
        prepararPasta();
        // Without the basedir system property, the installation folder is looked up two levels
        // above the working directory.
        File servidor = new File(System.getProperty("basedir", "../.."), "instalacao/servidor");
        Files.copy(new File(servidor, "configDB.dat").toPath(), new File("configDB.dat").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File("client.properties").toPath(), "ip=localhost\nport=5432\n".getBytes());
        // Both the main database and the unit's database get a new, empty TCE schema, so login
        // runs the first-access path on the server.
        for (String base : new String[]{"Sagres2010Desktop", UG}) {
            try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + base, "usr_tce_sagres", "<db-password>");
                    Statement s = c.createStatement()) {
                // CASCADE also drops the tables left by earlier runs.
                s.execute("DROP SCHEMA IF EXISTS TCE CASCADE");
                s.execute("CREATE SCHEMA TCE");
            }
        }

        LoginFrame login = abrirLogin();
        // With an empty schema no unit is available yet, so the status asks for one.
        assertEquals("Clique no ícone à direita para adicionar a Unidade Gestora.", ((JTextField) campo(login, "txtStatus")).getText());
        prepararUG(login, "jose", "123", "jose@localhost");
        entrar(login, "jose", "123");
        MainFrame principal = (MainFrame) janela(MainFrame.class);
        assertNotNull(textoMensagens(), principal);
        assertEquals(UG, ((JTextField) campo(principal, "txtUnidadeGestora")).getText());
        // Login brings the empty schema up to version 1.11.
        assertEquals("1.11", ((JTextField) campo(principal, "txtVersao")).getText());

        // Each item leaves its own message; the assertion needs both texts in the collected
        // messages.
        clicar(principal, "itemBackup");
        clicar(principal, "itemManutencao");
        assertTrue(textoMensagens(), textoMensagens().contains("O Backup do banco de dados")
                && textoMensagens().contains("A manutenção do banco de dados"));

        // uma lotação gravada pela tela fica na base da UG no servidor
        LotacaoCadastroDialog tela = naTela(() -> new LotacaoCadastroDialog(new JDialog()));
        clicar(tela, "novoButton");
        digitar(tela, "codigoField", "0001");
        digitar(tela, "nomeField", "Gabinete do Prefeito");
        escolher(tela, "unidadeCombo", 0);
        clicar(tela, "salvarButton");
        // The count is read back from the unit's database, not from the screen.
        assertEquals(1L, consultar("select count(l) from Lotacao l where l.codigo = '0001'"));
    }
}
