package br.gov.pe.tce.sagres.gui;

import br.gov.pe.tce.sagres.entity.CodigoUGestora;
import br.gov.pe.tce.sagres.entity.Usuario;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Apoio aos testes do início do sistema (não é teste): prepara a pasta de execução
 * (target/test-run) como a instalação, abre o login como o main, responde às mensagens.
 */
final class ApoioLogin {

    static final String UG = "201001";
    /** Mensagens (JOptionPane) já respondidas. */
    static final List<String> mensagens = new ArrayList<String>();
    /** Resposta às confirmações: JOptionPane.YES_OPTION ou NO_OPTION. */
    static volatile int resposta = JOptionPane.YES_OPTION;
    private static Timer respondedor;

    private ApoioLogin() {
    }

    /** Pasta vazia com os arquivos da instalação; liga o respondedor de mensagens. */
    static void prepararPasta() throws Exception {
        File instalacao = new File(System.getProperty("basedir", "../.."), "instalacao");
        apagar(new File("Banco"));
        apagar(new File("201001"));
        apagar(new File("201002"));
        for (String nome : new String[]{"configDB.dat", "UG.zip", "baseInicial.zip", "email.properties"}) {
            Files.copy(new File(instalacao, nome).toPath(), new File(nome).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // o login grava um identificador em ~/.sys32: fica na pasta de teste
        System.setProperty("user.home", new File("home").getAbsolutePath());
        SwingUtilities.invokeAndWait(() -> {
            if (respondedor == null) {
                respondedor = new Timer(100, e -> responder());
                respondedor.start();
            }
        });
    }

    private static void responder() {
        for (Window w : Window.getWindows()) {
            JOptionPane painel = w instanceof JDialog && w.isShowing() ? procurar((JDialog) w, JOptionPane.class) : null;
            if (painel != null) {
                synchronized (mensagens) {
                    mensagens.add(String.valueOf(painel.getMessage()));
                }
                Object[] opcoes = painel.getOptions();
                painel.setValue(opcoes != null ? opcoes[resposta == JOptionPane.NO_OPTION ? 1 : 0] : Integer.valueOf(resposta));
            }
        }
    }

    static String textoMensagens() {
        synchronized (mensagens) {
            return String.join("\n", mensagens);
        }
    }

    /** Abre o login pelo main do sistema e devolve a janela depois de conectada. */
    static LoginFrame abrirLogin() throws Exception {
        LoginFrame.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> { });
        return (LoginFrame) janela(LoginFrame.class);
    }

    /** A janela visível da classe informada (ou null). */
    static Frame janela(Class<?> classe) {
        for (Frame f : Frame.getFrames()) {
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
        em.createQuery("delete From Usuario").executeUpdate();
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
        naTela(() -> login.onCadastro(new CodigoUGestora()));
    }

    /** Informa usuário e senha e clica "Entrar". */
    static void entrar(LoginFrame login, String nome, String senha) throws Exception {
        naTela(() -> {
            ((javax.swing.JTextField) campo(login, "txtUsuario")).setText(nome);
            ((javax.swing.JPasswordField) campo(login, "pfSenha")).setText(senha);
        });
        clicar(login, "btnEntrar");
    }

    static void naTela(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Clica o botão guardado no campo privado informado. */
    static void clicar(Object tela, String botao) throws Exception {
        AbstractButton b = (AbstractButton) campo(tela, botao);
        SwingUtilities.invokeAndWait(b::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Valor de um campo privado da tela. */
    static Object campo(Object tela, String nome) {
        for (Class<?> c = tela.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(nome);
                f.setAccessible(true);
                return f.get(tela);
            } catch (NoSuchFieldException e) {
                // procura na superclasse
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(nome);
    }

    @SuppressWarnings("unchecked")
    static <T> T procurar(Container tela, Class<T> tipo) {
        for (Component c : tela.getComponents()) {
            if (tipo.isInstance(c)) {
                return (T) c;
            }
            if (c instanceof Container) {
                T achado = procurar((Container) c, tipo);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    /** Fecha todas as janelas e as fábricas abertas (sem System.exit). */
    static void fecharTudo() throws Exception {
        naTela(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        SwingUtilities.invokeAndWait(() -> { });
        br.gov.pe.tce.sagres.gui.cadastros.CadastroUsuarios.instance = null;
        br.gov.pe.tce.sagres.gui.cadastros.UnidadeGestoraCadastro.instance = null;
        fechar(LoginFrame.entityManagerFactory);
        fechar(MainFrame.emf);
        synchronized (mensagens) {
            mensagens.clear();
        }
        resposta = JOptionPane.YES_OPTION;
    }

    private static void fechar(EntityManagerFactory emf) {
        if (emf != null && emf.isOpen()) {
            emf.close();
        }
    }

    static void apagar(File f) throws IOException {
        File[] filhos = f.listFiles();
        if (filhos != null) {
            for (File filho : filhos) {
                apagar(filho);
            }
        }
        Files.deleteIfExists(f.toPath());
    }
}
