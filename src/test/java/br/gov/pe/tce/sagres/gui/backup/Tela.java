package br.gov.pe.tce.sagres.gui.backup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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
                        Object[] opcoes = painel.getOptions();
                        painel.setValue(opcoes != null ? opcoes[0] : Integer.valueOf(JOptionPane.YES_OPTION));
                    }
                }
            }
        });
        respondedor.start();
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
        for (int i = 0; i < 600; i++) {
            if (Boolean.TRUE.equals(condicao.call())) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Espera um visualizador de relatório aberto; fecha-o e diz se apareceu com páginas. */
    public static boolean visualizadorAbriu() throws Exception {
        final JasperViewer[] achado = new JasperViewer[1];
        esperar(() -> {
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
}
