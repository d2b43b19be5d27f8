package br.gov.pe.tce.sagres.gui.listeners;

import br.gov.pe.tce.sagres.gui.MainFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Ao fechar a janela principal (botão X), pergunta se o usuário deseja sair do sistema.
 */
public class WindowCloseListener extends WindowAdapter {

    private final MainFrame principal;

    public WindowCloseListener(MainFrame principal) {
        this.principal = principal;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        principal.confirmarSaida();
    }
}
