/*
 * Tests four library behaviours independently, using relative paths under the working directory:
 * folder zipping and extraction, refusal of entries that escape the target, e-mail sent through a
 * local GreenMail SMTP server configured via AuditLog's properties file, and cleanup when a
 * BaseDialog's window closes.
 */
package br.gov.pi.tce.sagres.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.mail.internet.MimeMessage;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** Regras da biblioteca em que os jobs se apoiam: zip de pastas, e-mail do AuditLog, fechamento das telas. */
public class BibliotecaTest {

    /** O backup compacta a pasta da base inteira; extrair devolve a mesma árvore. */
    @Test
    public void zipDePastaRecursivoEExtracao() throws Exception {
        File base = new File("zip-origem/201001");
        new File(base, "seg0").mkdirs();
        Files.write(new File(base, "service.properties").toPath(), "a".getBytes());
        Files.write(new File(base, "seg0/c10.dat").toPath(), "b".getBytes());
        File zip = new File("zip-teste.zip");
        ZipArchiver zipper = new ZipArchiver();
        // A directory argument is zipped with its contents, and finish is called before the
        // archive is read back.
        zipper.compress(zip, new File[]{base});
        zipper.finish();
        File destino = new File("zip-destino");
        new ZipArchiver().extract(zip, destino.getPath() + File.separator);
        // Entries keep the top folder name, so files land under destino/201001.
        assertEquals("b", new String(Files.readAllBytes(new File(destino, "201001/seg0/c10.dat").toPath())));
        assertTrue(new File(destino, "201001/service.properties").isFile());
    }

    /** Entrada de nome "../fora.txt" não sai da pasta de destino: a extração a recusa. */
    @Test
    public void extracaoRecusaEntradaForaDaPasta() throws Exception {
        File zip = new File("zip-fora.zip");
        try (ZipOutputStream saida = new ZipOutputStream(new FileOutputStream(zip))) {
            // Written with java.util.zip directly, since the entry name is the point: from
            // zip-fora/destino it resolves to zip-fora/fora.txt.
            saida.putNextEntry(new ZipEntry("../fora.txt"));
            saida.write("c".getBytes());
            saida.closeEntry();
        }
        File fora = new File("zip-fora/fora.txt");
        // Deleting leftovers from earlier runs means the later assertFalse proves that this
        // extraction wrote nothing.
        fora.delete();
        new File("zip-fora/destino").mkdirs();
        try {
            new ZipArchiver().extract(zip, "zip-fora/destino" + File.separator);
            fail("extraiu ../fora.txt");
        } catch (IOException e) {
            assertFalse(fora.exists());
        }
    }

    /** Pedido de recuperação de senha vai ao SMTP de email.properties; sem servidor, nada é lançado. */
    @Test
    public void emailPeloArquivoDeConfiguracaoEFalhaSoRegistrada() throws Exception {
        // Port 3025 is the SMTP port of GreenMail's ServerSetupTest.
        Files.write(new File(AuditLog.ARQUIVO_CONFIGURACAO).toPath(), ("email.smtp.host=localhost\n"
                + "email.smtp.port=3025\nemail.remetente=sagres@localhost\nemail.destinatario=suporte@localhost\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
        smtp.start();
        try {
            new AuditLog("joao@localhost", "Recuperação de senha").sendPasswordRecovery("201001", "joao", "s3gr3d0");
            // The call must deliver two messages within 5 seconds; only the first is inspected.
            assertTrue(smtp.waitForIncomingEmail(5000, 2));
            MimeMessage mensagem = smtp.getReceivedMessages()[0];
            assertEquals("Recuperação de senha", mensagem.getSubject());
            assertTrue(GreenMailUtil.getBody(mensagem).contains("s3gr3d0"));
        } finally {
            smtp.stop();
        }
        // Runs after the server is stopped, so the test passes only if the failed send is absorbed
        // rather than thrown.
        new AuditLog("Cadastro de Cargo").registrarErro("salvar", new IllegalStateException("falha"));
    }

    /** O X da janela (windowClosed) desfaz a transação e fecha o EntityManager da tela. */
    @Test
    public void fecharJanelaLiberaOEntityManager() throws Exception {
        // An in-memory Derby database gives this test its own persistence unit, independent of the
        // UG database files.
        EntityManager em = javax.persistence.Persistence.createEntityManagerFactory("SagresPU", java.util.Map.of(
                "hibernate.connection.url", "jdbc:derby:memory:biblioteca;create=true",
                "hibernate.connection.driver_class", "org.apache.derby.jdbc.EmbeddedDriver",
                "hibernate.dialect", "org.hibernate.dialect.DerbyDialect")).createEntityManager();
        EntityTransaction transacao = em.getTransaction();
        transacao.begin();
        BaseDialog tela = new BaseDialog(1, 2011);
        JDialog dialogo = new JDialog();
        // The dialog is built and disposed on the event thread; dispose only queues the
        // windowClosed event.
        SwingUtilities.invokeAndWait(() -> {
            tela.configurar(dialogo, () -> em);
            dialogo.add(tela);
            dialogo.pack();
            dialogo.dispose();
        });
        // An empty task on the event thread waits until the queued windowClosed handler has run,
        // so the assertions see its effect.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(transacao.isActive());
        assertFalse(em.isOpen());
    }
}
