package br.gov.pe.tce.sagres.gui.cadastros;

import static br.gov.pe.tce.sagres.ApoioTela.*;

import br.gov.pi.tce.sagres.utils.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * Apoio aos testes das telas de Informes: fecha as telas que a tela testada reabre (Atualizar/Salvar),
 * monta as telas como a janela principal e usa a tabela e a busca como o usuário; o mais é de ApoioTela.
 */
final class ApoioCadastro {

    /**
     * Shared by all tests in the JVM and never cleared here; a count covers every screen reopened
     * since the last clear.
     */
    static final List<BaseDialog> reabertas = new ArrayList<BaseDialog>();

    private ApoioCadastro() {}

    /** Liga o respondedor de mensagens, que também fecha (e guarda) as telas reabertas. */
    static void iniciar() {
        // Only dialogs whose content is a BaseDialog are recorded and closed; all others are left
        // open.
        outroDialogo = d -> {
            if (d.getContentPane() instanceof BaseDialog) {
                reabertas.add((BaseDialog) d.getContentPane());
                d.dispose();
            }
        };
        responderMensagens();
    }

    /** Monta a tela no seu JDialog como MainFrame.showDialog (conteúdo + pack), sem exibi-la modal. */
    static <T extends java.awt.Container> T montar(java.util.function.Function<JDialog, T> construtor) throws Exception {
        // Built on the Swing thread.
        return naTela(() -> {
            JDialog dialogo = new JDialog();
            T tela = construtor.apply(dialogo);
            dialogo.setContentPane(tela);
            // pack lays out the dialog, so the table gets its size and row height as when shown.
            dialogo.pack();
            return tela;
        });
    }

    /** Seleciona a linha e a clica com o mouse, como o usuário. */
    static void clicarLinha(Object tela, String nomeTabela, int linha) throws Exception {
        javax.swing.JTable tabela = campo(tela, nomeTabela);
        naTela(() -> {
            tabela.setRowSelectionInterval(linha, linha);
            // y lands 2 pixels inside the row: with 16-pixel rows, row 1 is clicked at y = 18.
            tabela.dispatchEvent(new java.awt.event.MouseEvent(tabela, java.awt.event.MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, 5, linha * tabela.getRowHeight() + 2, 1, false));
        });
    }

    /** Ordena a tabela pela 1ª coluna e clica Novo: a linha selecionada é a nova, ainda sem código. */
    static void novoNaTabelaOrdenada(Object tela, String nomeTabela, String nomeNovo) throws Exception {
        javax.swing.JTable tabela = campo(tela, nomeTabela);
        // A single toggle sorts column 0 in ascending order.
        naTela(() -> tabela.getRowSorter().toggleSortOrder(0));
        clicar(tela, nomeNovo);
        // The selected row must be the new one, which has no code yet.
        org.junit.Assert.assertNull(tabela.getValueAt(tabela.getSelectedRow(), 0));
    }

    /** Digita no campo de busca: a tela filtra no keyReleased. */
    static void buscar(Object tela, String nomeCampo, String texto) throws Exception {
        JTextField campo = campo(tela, nomeCampo);
        naTela(() -> {
            campo.setText(texto);
            // The key itself does not matter; the listeners read the field text.
            java.awt.event.KeyEvent tecla = new java.awt.event.KeyEvent(campo, java.awt.event.KeyEvent.KEY_RELEASED,
                    System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_A, 'a');
            for (java.awt.event.KeyListener ouvinte : campo.getKeyListeners()) {
                ouvinte.keyReleased(tecla); // a janela não está visível: sem foco, o evento não chegaria
            }
        });
    }
}
