package br.gov.pe.tce.sagres;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

/**
 * Apoio aos testes de tela (não é teste), o mesmo para todos os pacotes: lê campos privados das
 * telas, aciona botões e campos na thread do Swing, responde às mensagens (JOptionPane) guardando
 * o texto e fecha as janelas.
 */
public final class ApoioTela {

    /** Mensagens (JOptionPane) já respondidas. */
    public static final List<String> mensagens = Collections.synchronizedList(new ArrayList<String>());
    /** Opção escolhida nas mensagens: 0 = "Sim"/primeira, JOptionPane.NO_OPTION (1) = "Não"/segunda, -1 fecha no X. */
    public static volatile int opcao = 0;
    /** Chamado, a cada ronda do respondedor, com cada diálogo visível que não é mensagem (null: nenhum). */
    public static volatile Consumer<JDialog> outroDialogo;
    /**
     * One Timer runs responder on the Swing thread every 100 ms and is never stopped.
     */
    private static Timer respondedor;
    /** Rondas do respondedor em que cada mensagem já foi vista aberta. */
    private static final Map<Window, Integer> rondas = new WeakHashMap<Window, Integer>();

    /** Ação na thread do Swing (pode lançar exceção verificada). */
    public interface Acao {
        void executar() throws Exception;
    }

    private ApoioTela() {
    }

    /** Liga (uma só vez) o respondedor automático de mensagens. */
    public static synchronized void responderMensagens() {
        // synchronized together with the null check keeps repeated calls to a single timer.
        if (respondedor == null) {
            respondedor = new Timer(100, e -> responder());
            respondedor.start();
        }
    }

    private static void responder() {
        for (Window w : Window.getWindows()) {
            // Only visible dialogs are checked; frames are ignored.
            if (!(w instanceof JDialog) || !w.isShowing()) {
                continue;
            }
            // A dialog counts as a message when a JOptionPane sits anywhere inside it.
            JOptionPane painel = procurar((JDialog) w, JOptionPane.class);
            if (painel == null) {
                Consumer<JDialog> outro = outroDialogo;
                if (outro != null) {
                    outro.accept((JDialog) w);
                }
                continue;
            }
            // responde só na terceira ronda: aberta fora da thread do Swing (workers do programa), a mensagem
            // fechada antes de quem a abriu passar a esperar por ela deixaria essa thread parada para sempre
            if (rondas.merge(w, 1, Integer::sum) < 3) {
                continue;
            }
            rondas.remove(w);
            mensagens.add(String.valueOf(painel.getMessage()));
            if (opcao < 0) { // fecha no X
                w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                continue;
            }
            Object[] opcoes = painel.getOptions();
            // When the pane has custom options, opcao indexes them and must be below their count.
            // Otherwise opcao goes in as the Integer value, e.g. 1 for "Não".
            painel.setValue(opcoes != null ? opcoes[opcao] : Integer.valueOf(opcao));
        }
    }

    /** Todas as mensagens já respondidas, numa só String. */
    public static String textoMensagens() {
        // A synchronized list has to be locked by hand while String.join iterates over it.
        synchronized (mensagens) {
            return String.join("\n", mensagens);
        }
    }

    /** Falha, mostrando as mensagens respondidas, se a condição (já avaliada) for falsa. */
    public static void afirmar(boolean condicao) {
        if (!condicao) {
            throw new AssertionError(textoMensagens());
        }
    }

    /** Executa na thread do Swing e espera; a exceção da ação é relançada aqui. */
    public static <T> T naTela(Callable<T> acao) throws Exception {
        AtomicReference<T> resultado = new AtomicReference<T>();
        AtomicReference<Exception> erro = new AtomicReference<Exception>();
        // This must not be called from the Swing thread, since invokeAndWait refuses that. Checked
        // and runtime exceptions thrown by the action are rethrown here, but errors come back
        // wrapped by invokeAndWait.
        SwingUtilities.invokeAndWait(() -> {
            try {
                resultado.set(acao.call());
            } catch (Exception e) {
                erro.set(e);
            }
        });
        if (erro.get() != null) {
            throw erro.get();
        }
        return resultado.get();
    }

    public static void naTela(Acao acao) throws Exception {
        naTela(() -> {
            acao.executar();
            return null;
        });
    }

    /** Valor de um campo privado da tela (declarado nela ou numa superclasse). */
    @SuppressWarnings("unchecked")
    public static <T> T campo(Object tela, String nome) {
        // The search walks up from the concrete class, so a field in a subclass hides a superclass
        // field with the same name.
        for (Class<?> c = tela.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(nome);
                f.setAccessible(true);
                return (T) f.get(tela);
            } catch (NoSuchFieldException e) {
                // procura na superclasse
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("campo " + nome + " inexistente em " + tela.getClass());
    }

    /** Clica o botão (ou item de menu) guardado no campo privado informado e espera a fila do Swing. */
    public static void clicar(Object tela, String botao) throws Exception {
        AbstractButton b = campo(tela, botao);
        naTela(() -> b.doClick());
        // The empty task waits until the events queued by the click have run.
        naTela(() -> { });
    }

    /** Clica, sem esperar, o item que abre um diálogo modal (como o usuário) e devolve a tela do tipo dado quando aparece. */
    public static <T> T abrirModal(Object janela, String item, Class<T> tipo) throws Exception {
        AbstractButton b = campo(janela, item);
        // invokeLater is used because doClick on a modal opener blocks until the dialog closes;
        // waiting for it here would hang the test.
        SwingUtilities.invokeLater(b::doClick);
        AtomicReference<T> tela = new AtomicReference<T>();
        esperar(() -> {
            for (Window w : Window.getWindows()) {
                // Dialogs are matched by their content pane's type; if several match, the last one
                // found wins.
                if (w instanceof JDialog && w.isShowing() && tipo.isInstance(((JDialog) w).getContentPane())) {
                    tela.set(tipo.cast(((JDialog) w).getContentPane()));
                }
            }
            return tela.get() != null;
        });
        return tela.get();
    }

    /** Clica o botão cujo rótulo é o texto dado (ou, não havendo, o primeiro que o contém). */
    public static void clicarRotulo(Container tela, String texto) throws Exception {
        AbstractButton b = botao(tela, texto);
        if (b == null) {
            throw new AssertionError("botão " + texto + " não encontrado");
        }
        naTela(() -> b.doClick());
        naTela(() -> { });
    }

    /** O botão cujo rótulo é o texto dado; não havendo, o primeiro cujo rótulo o contém (ou null). */
    public static AbstractButton botao(Container tela, String texto) {
        AbstractButton exato = botao(tela, texto, true);
        // The whole tree is searched for an exact label first, and only then for a partial match.
        return exato != null ? exato : botao(tela, texto, false);
    }

    private static AbstractButton botao(Container tela, String texto, boolean exato) {
        for (Component c : tela.getComponents()) {
            String rotulo = c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
            // The search is depth-first in component order, so the first match found is returned.
            if (rotulo != null && (exato ? rotulo.equals(texto) : rotulo.contains(texto))) {
                return (AbstractButton) c;
            }
            AbstractButton b = c instanceof Container ? botao((Container) c, texto, exato) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** O primeiro componente do tipo dado dentro da tela (ou null). */
    @SuppressWarnings("unchecked")
    public static <T> T procurar(Container tela, Class<T> tipo) {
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

    /** Põe o texto no campo (sem Enter). */
    public static void preencher(Object tela, String nomeCampo, String texto) throws Exception {
        JTextComponent campo = campo(tela, nomeCampo);
        naTela(() -> campo.setText(texto));
    }

    /** Digita no campo e confirma (Enter), como o usuário: o beansbinding grava na entidade. */
    public static void digitar(Object tela, String nomeCampo, String texto) throws Exception {
        JTextField campo = campo(tela, nomeCampo);
        naTela(() -> {
            campo.setText(texto);
            // postActionEvent fires the field's ActionListeners the way Enter would.
            campo.postActionEvent();
        });
    }

    /** Seleciona o item de índice dado na caixa de escolha. */
    public static void escolher(Object tela, String nomeCombo, int indice) throws Exception {
        JComboBox<?> combo = campo(tela, nomeCombo);
        naTela(() -> combo.setSelectedIndex(indice));
    }

    /** Seleciona o item dado na caixa de escolha. */
    public static void escolher(Object tela, String nomeCombo, Object item) throws Exception {
        JComboBox<?> combo = campo(tela, nomeCombo);
        naTela(() -> combo.setSelectedItem(item));
    }

    /** Espera (até 60 s) a condição ser verdadeira. */
    public static boolean esperar(Callable<Boolean> condicao) throws Exception {
        // 600 rounds × 100 ms = 60 s.
        return esperar(600, condicao);
    }

    /** Espera (até décimos × 0,1 s) a condição ser verdadeira. */
    public static boolean esperar(int decimos, Callable<Boolean> condicao) throws Exception {
        // The condition runs on the calling thread, not the Swing thread. A timeout returns false
        // instead of failing.
        for (int i = 0; i < decimos; i++) {
            if (Boolean.TRUE.equals(condicao.call())) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Fecha todas as janelas abertas pelo teste; limpa as mensagens e volta à primeira opção. */
    public static void fecharJanelas() throws Exception {
        naTela(() -> {
            for (Window w : Window.getWindows()) {
                // This disposes every window in the JVM, not only those the test opened.
                w.dispose();
            }
        });
        // Events raised by the disposal run before the messages are cleared.
        naTela(() -> { });
        mensagens.clear();
        // outroDialogo is not reset here.
        opcao = 0;
    }
}
