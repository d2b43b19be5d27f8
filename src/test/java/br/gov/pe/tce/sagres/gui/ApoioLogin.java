package br.gov.pe.tce.sagres.gui;

import static br.gov.pe.tce.sagres.ApoioTela.*;
import static br.gov.pe.tce.sagres.BaseTeste.UG;
import static br.gov.pe.tce.sagres.BaseTeste.apagar;

import br.gov.pe.tce.sagres.entity.CodigoUGestora;
import br.gov.pe.tce.sagres.entity.Usuario;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

/**
 * Apoio aos testes do início do sistema (não é teste): prepara a pasta de execução
 * (target/test-run) como a instalação, abre o login como o main e entra; o mais é de ApoioTela.
 */
final class ApoioLogin {

    private ApoioLogin() {
    }

    /** Pasta vazia com os arquivos da instalação; liga o respondedor de mensagens. */
    static void prepararPasta() throws Exception {
        // From target/test-run, the default "../.." is the project root.
        File instalacao = new File(System.getProperty("basedir", "../.."), "instalacao");
        // Databases left by earlier runs are removed; 201002 is the second UG used by
        // LoginFrameTest.
        apagar(new File("Banco"));
        apagar(new File("201001"));
        apagar(new File("201002"));
        for (String nome : new String[]{"configDB.dat", "UG.zip", "baseInicial.zip", "email.properties"}) {
            // REPLACE_EXISTING overwrites files other tests left in the same folder, such as the
            // configDB.dat written by GeradorDadosTest.
            Files.copy(new File(instalacao, nome).toPath(), new File(nome).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // o login grava um identificador em ~/.sys32: fica na pasta de teste
        System.setProperty("user.home", new File("home").getAbsolutePath());
        responderMensagens();
    }

    /** Abre o login pelo main do sistema e devolve a janela depois de conectada. */
    static LoginFrame abrirLogin() throws Exception {
        LoginFrame.main(new String[0]);
        // Runs nothing; it only places the window lookup after the work main queued.
        naTela(() -> { });
        return (LoginFrame) janela(LoginFrame.class);
    }

    /** A janela visível da classe informada (ou null). */
    static Frame janela(Class<?> classe) {
        for (Frame f : Frame.getFrames()) {
            // Frame.getFrames also returns disposed frames; isDisplayable skips them.
            if (classe.isInstance(f) && f.isDisplayable()) {
                return f;
            }
        }
        return null;
    }

    /** Libera a UG e, se nome != null, cria o usuário na base de login; recarrega as UGs do login. */
    static void prepararUG(LoginFrame login, String nome, String senha, String email) throws Exception {
        EntityManager em = LoginFrame.entityManagerFactory.createEntityManager();
        em.getTransaction().begin();
        // All users are removed, so without nome the UG has no Administrador.
        em.createQuery("delete From Usuario").executeUpdate();
        // The login base must hold exactly one row for this code, or getSingleResult fails.
        CodigoUGestora ug = (CodigoUGestora) em.createQuery("From CodigoUGestora where codigoUG = '" + UG + "'").getSingleResult();
        ug.setLiberada(Boolean.TRUE);
        if (nome != null) {
            Usuario u = new Usuario();
            u.setNome(nome);
            u.setSenha(senha);
            u.setNivel("Administrador");
            u.setEmail(email);
            u.setUnidadeGestora(ug);
            em.persist(u);
        }
        em.getTransaction().commit();
        em.close();
        // The empty CodigoUGestora only triggers the reload of the UG list.
        naTela(() -> login.onCadastro(new CodigoUGestora()));
    }

    /** Informa usuário e senha e clica "Entrar". */
    static void entrar(LoginFrame login, String nome, String senha) throws Exception {
        informar(login, nome, senha);
        clicar(login, "btnEntrar");
    }

    /** Informa usuário e senha, sem clicar. */
    static void informar(LoginFrame login, String nome, String senha) throws Exception {
        preencher(login, "txtUsuario", nome);
        preencher(login, "pfSenha", senha);
    }

    /** Fecha todas as janelas e as fábricas abertas (sem System.exit). */
    static void fecharTudo() throws Exception {
        fecharJanelas();
        // The screens live in static instance fields. Clearing them lets the next test open new
        // ones and check for null.
        br.gov.pe.tce.sagres.gui.cadastros.CadastroUsuarios.instance = null;
        br.gov.pe.tce.sagres.gui.cadastros.UnidadeGestoraCadastro.instance = null;
        // Both factories are closed so the next abrirLogin can open the Derby bases again.
        fechar(LoginFrame.entityManagerFactory);
        fechar(MainFrame.emf);
    }

    private static void fechar(EntityManagerFactory emf) {
        if (emf != null && emf.isOpen()) {
            emf.close();
        }
    }
}
