package br.gov.pe.tce.sagres.gui.cadastros;

import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pi.tce.sagres.utils.BaseDialog;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Apoio aos testes das telas de Informes: responde as mensagens (JOptionPane) com a primeira
 * opção guardando o texto, fecha as telas que a tela testada reabre (Atualizar/Salvar) e
 * aciona botões e campos na thread do Swing.
 */
final class ApoioCadastro {

    static final List<String> mensagens = new ArrayList<String>();
    static final List<BaseDialog> reabertas = new ArrayList<BaseDialog>();
    private static Timer respondedor;

    private ApoioCadastro() {}

    static void iniciar() {
        respondedor = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (!(w instanceof JDialog) || !w.isShowing()) {
                    continue;
                }
                JDialog d = (JDialog) w;
                JOptionPane painel = opcoes(d.getContentPane());
                if (painel != null) {
                    mensagens.add(String.valueOf(painel.getMessage()));
                    painel.setValue(painel.getOptions() != null ? painel.getOptions()[0] : Integer.valueOf(JOptionPane.YES_OPTION));
                } else if (d.getContentPane() instanceof BaseDialog) {
                    reabertas.add((BaseDialog) d.getContentPane());
                    d.dispose();
                }
            }
        });
        respondedor.start();
    }

    static void parar() {
        if (respondedor != null) {
            respondedor.stop();
        }
    }

    static <T> T naEdt(Callable<T> acao) throws Exception {
        AtomicReference<T> resultado = new AtomicReference<T>();
        AtomicReference<Exception> erro = new AtomicReference<Exception>();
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

    /** Monta a tela no seu JDialog como MainFrame.showDialog (conteúdo + pack), sem exibi-la modal. */
    static <T extends java.awt.Container> T montar(java.util.function.Function<JDialog, T> construtor) throws Exception {
        return naEdt(() -> {
            JDialog dialogo = new JDialog();
            T tela = construtor.apply(dialogo);
            dialogo.setContentPane(tela);
            dialogo.pack();
            return tela;
        });
    }

    @SuppressWarnings("unchecked")
    static <T> T campo(Object tela, String nome) throws Exception {
        for (Class<?> c = tela.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(nome);
                f.setAccessible(true);
                return (T) f.get(tela);
            } catch (NoSuchFieldException e) {
                // procura na superclasse
            }
        }
        throw new AssertionError("campo " + nome + " inexistente em " + tela.getClass());
    }

    static void clicar(Object tela, String botao) throws Exception {
        AbstractButton b = campo(tela, botao);
        naEdt(() -> {
            b.doClick();
            return null;
        });
    }

    /** Digita no campo e confirma (Enter), como o usuário: o beansbinding grava na entidade. */
    static void digitar(Object tela, String nomeCampo, String texto) throws Exception {
        JTextField campo = campo(tela, nomeCampo);
        naEdt(() -> {
            campo.setText(texto);
            campo.postActionEvent();
            return null;
        });
    }

    /** Consulta de conferência na base da UG, por outro EntityManager. */
    static Object consultar(String jpql) {
        EntityManager em = MainFrame.emf.createEntityManager();
        try {
            return em.createQuery(jpql).getSingleResult();
        } finally {
            em.close();
        }
    }

    /** Seleciona a linha e a clica com o mouse, como o usuário. */
    static void clicarLinha(Object tela, String nomeTabela, int linha) throws Exception {
        javax.swing.JTable tabela = campo(tela, nomeTabela);
        naEdt(() -> {
            tabela.setRowSelectionInterval(linha, linha);
            tabela.dispatchEvent(new java.awt.event.MouseEvent(tabela, java.awt.event.MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, 5, linha * tabela.getRowHeight() + 2, 1, false));
            return null;
        });
    }

    private static JOptionPane opcoes(java.awt.Container raiz) {
        for (java.awt.Component c : raiz.getComponents()) {
            if (c instanceof JOptionPane) {
                return (JOptionPane) c;
            }
        }
        return null;
    }

    /** Digita no campo de busca: a tela filtra no keyReleased. */
    static void buscar(Object tela, String nomeCampo, String texto) throws Exception {
        JTextField campo = campo(tela, nomeCampo);
        naEdt(() -> {
            campo.setText(texto);
            java.awt.event.KeyEvent tecla = new java.awt.event.KeyEvent(campo, java.awt.event.KeyEvent.KEY_RELEASED,
                    System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_A, 'a');
            for (java.awt.event.KeyListener ouvinte : campo.getKeyListeners()) {
                ouvinte.keyReleased(tecla); // a janela não está visível: sem foco, o evento não chegaria
            }
            return null;
        });
    }

    static void escolher(Object tela, String nomeCombo, int indice) throws Exception {
        javax.swing.JComboBox<?> combo = campo(tela, nomeCombo);
        naEdt(() -> {
            combo.setSelectedIndex(indice);
            return null;
        });
    }
}
