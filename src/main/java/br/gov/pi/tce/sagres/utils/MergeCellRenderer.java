/*
 * Table cell renderer that paints unselected rows in alternating colors, white for even rows and
 * light blue for odd ones, and leaves selected cells with the default selection look.
 */
package br.gov.pi.tce.sagres.utils;

import java.awt.Color;
import java.awt.Component;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderizador de células com cores alternadas nas linhas da tabela.
 */
public class MergeCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;
    private static final Color COR_LINHA_PAR = Color.WHITE;
    private static final Color COR_LINHA_IMPAR = new Color(232, 240, 250);

    @Override
    public Component getTableCellRendererComponent(JTable tabela, Object valor, boolean selecionado,
            boolean foco, int linha, int coluna) {
        Component c = super.getTableCellRendererComponent(tabela, valor, selecionado, foco, linha, coluna);
        if (!selecionado) {
            // Row 3 gives 3 % 2 = 1, so it takes the light blue odd color; selected cells skip
            // this branch and keep the colors the superclass set.
            c.setBackground(linha % 2 == 0 ? COR_LINHA_PAR : COR_LINHA_IMPAR);
            c.setForeground(tabela.getForeground());
        }
        return c;
    }
}
