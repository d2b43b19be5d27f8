package br.gov.pe.tce.sagres.gui.backup;

import br.gov.pe.tce.sagres.entity.ConfigDB;
import br.gov.pe.tce.sagres.gui.LoginFrame;
import br.gov.pe.tce.sagres.gui.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.sf.jasperreports.view.JasperViewer;

/**
 * Apoio aos testes das telas: responde às mensagens (JOptionPane) com a primeira opção
 * ("Sim"/"OK") guardando o texto, clica botões pelo texto e espera janelas/condições.
 */
public class Tela {

    public static final List<String> mensagens = new ArrayList<String>();
    /** Índice da opção escolhida nas mensagens com opções (0 = "Sim"/primeira; -1 fecha no X). */
    public static volatile int opcao = 0;
    private static Timer respondedor;

    /** Liga o respondedor automático de JOptionPanes. */
    public static void responderMensagens() {
        respondedor = new Timer(150, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane painel = procurar((JDialog) w, JOptionPane.class);
                    if (painel != null) {
                        synchronized (mensagens) {
                            mensagens.add(String.valueOf(painel.getMessage()));
                        }
                        if (opcao < 0) { // fecha no X
                            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                            continue;
                        }
                        Object[] opcoes = painel.getOptions();
                        painel.setValue(opcoes != null ? opcoes[opcao] : Integer.valueOf(opcao));
                    }
                }
            }
        });
        respondedor.start();
    }

    /** Prepara uma tela: respondedor ligado, mensagens limpas, usuário da base e os modelos de relatório em reports/. */
    public static void preparar() throws Exception {
        if (respondedor == null) {
            responderMensagens();
        }
        opcao = 0;
        mensagens.clear();
        LoginFrame.configDB = new ConfigDB(); // usuário da base, como o login o deixa
        LoginFrame.configDB.setUsuario("usr_tce_sagres");
        LoginFrame.configDB.setSenha("usr_tce_sagres");
        File reports = new File("reports");
        reports.mkdirs();
        File[] modelos = new File(System.getProperty("basedir", "../.."), "instalacao/reports").listFiles();
        for (File modelo : modelos) {
            Files.copy(modelo.toPath(), new File(reports, modelo.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Fecha todas as janelas abertas pelo teste. */
    public static void fecharJanelas() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** Falha, mostrando as mensagens respondidas, se a condição (já avaliada) for falsa. */
    public static void afirmar(boolean condicao) {
        if (!condicao) {
            throw new AssertionError(textoMensagens());
        }
    }

    /** Todas as mensagens já respondidas, numa só String. */
    public static String textoMensagens() {
        synchronized (mensagens) {
            return String.join("\n", mensagens);
        }
    }

    /** Clica (na thread do Swing) o botão cujo texto contém o texto dado. */
    public static void clicar(Container tela, String texto) throws Exception {
        final AbstractButton botao = botao(tela, texto);
        if (botao == null) {
            throw new AssertionError("botão " + texto + " não encontrado");
        }
        SwingUtilities.invokeAndWait(botao::doClick);
    }

    public static AbstractButton botao(Container tela, String texto) {
        for (Component c : tela.getComponents()) {
            if (c instanceof AbstractButton && ((AbstractButton) c).getText() != null
                    && ((AbstractButton) c).getText().contains(texto)) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton b = botao((Container) c, texto);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Componente privado da tela, pelo nome do campo. */
    @SuppressWarnings("unchecked")
    public static <T> T campo(Object tela, String nome) throws Exception {
        Field campo = tela.getClass().getDeclaredField(nome);
        campo.setAccessible(true);
        return (T) campo.get(tela);
    }

    @SuppressWarnings("unchecked")
    public static <T> T procurar(Container tela, Class<T> tipo) {
        for (Component c : tela.getComponents()) {
            if (tipo.isInstance(c)) {
                return (T) c;
            }
            if (c instanceof Container) {
                T t = procurar((Container) c, tipo);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Espera (até 60 s) a condição ser verdadeira. */
    public static boolean esperar(Callable<Boolean> condicao) throws Exception {
        return esperar(600, condicao);
    }

    public static boolean esperar(int decimos, Callable<Boolean> condicao) throws Exception {
        for (int i = 0; i < decimos; i++) {
            if (Boolean.TRUE.equals(condicao.call())) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Espera (até 60 s) um visualizador de relatório aberto; fecha-o e diz se apareceu. */
    public static boolean visualizadorAbriu() throws Exception {
        return visualizadorAbriu(600);
    }

    public static boolean visualizadorAbriu(int decimos) throws Exception {
        final JasperViewer[] achado = new JasperViewer[1];
        esperar(decimos, () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JasperViewer && w.isShowing()) {
                    achado[0] = (JasperViewer) w;
                    return true;
                }
            }
            return false;
        });
        if (achado[0] == null) {
            return false;
        }
        SwingUtilities.invokeAndWait(achado[0]::dispose);
        return true;
    }

    /** Grava as entidades numa transação da base da UG. */
    public static void persistir(Object... entidades) {
        EntityManager em = MainFrame.emf.createEntityManager();
        em.getTransaction().begin();
        for (Object entidade : entidades) {
            em.persist(entidade);
        }
        em.getTransaction().commit();
        em.close();
    }

    /** select count(*) from "entidade [where ...]". */
    public static long contar(String entidade) {
        EntityManager em = MainFrame.emf.createEntityManager();
        try {
            return (Long) em.createQuery("select count(*) from " + entidade).getSingleResult();
        } finally {
            em.close();
        }
    }
}
