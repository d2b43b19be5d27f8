package br.gov.pi.tce.sagres.utils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.persistence.EntityManager;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import org.apache.log4j.Logger;

/**
 * Painel base das telas do sistema: guarda a competência, a janela que o hospeda
 * (JDialog ou JFrame), o auxiliar de persistência e o indicador de alterações não salvas.
 */
public class BaseDialog extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(BaseDialog.class);

    private final int mesReferencia;
    private final int anoReferencia;
    private JDialog dialogo;
    private JFrame janela;
    private ProvedorPersistencia persistencia;
    private boolean alterado;

    public BaseDialog(int mesReferencia, int anoReferencia) {
        this.mesReferencia = mesReferencia;
        this.anoReferencia = anoReferencia;
    }

    /**
     * Modo diálogo: guarda o JDialog e o auxiliar de persistência (pode ser null).
     * Ao fechar o JDialog (inclusive pelo X) a transação é desfeita e o EntityManager fechado.
     */
    public void configurar(JDialog dialogo, ProvedorPersistencia persistencia) {
        this.dialogo = dialogo;
        this.persistencia = persistencia;
        if (dialogo != null) {
            dialogo.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosed(WindowEvent e) {
                    liberarPersistencia();
                }
            });
        }
    }

    /** Modo janela: guarda o JFrame que hospeda o painel. */
    protected void configurar(JFrame janela) {
        this.janela = janela;
    }

    /** Fim da construção da tela: nenhuma alteração pendente. */
    public void finalizarInicializacao() {
        alterado = false;
    }

    public void setAlterado(boolean alterado) {
        this.alterado = alterado;
    }

    /**
     * Pergunta ao usuário se descarta as alterações pendentes.
     * @return true quando não há alterações ou o usuário aceita descartá-las
     */
    public boolean podeProsseguir() {
        if (!alterado) {
            return true;
        }
        int resposta = JOptionPane.showConfirmDialog(this,
                "Existem alterações não salvas. Deseja descartá-las?", "Atenção",
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        return resposta == JOptionPane.YES_OPTION;
    }

    /** Desfaz a transação ativa, fecha o EntityManager e a janela hospedeira. */
    public void fechar() {
        liberarPersistencia();
        alterado = false;
        if (dialogo != null) {
            dialogo.dispose();
        }
        if (janela != null) {
            janela.dispose();
        }
    }

    private void liberarPersistencia() {
        if (persistencia == null) {
            return;
        }
        try {
            EntityManager em = persistencia.getEntityManager();
            if (em != null && em.isOpen()) {
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                em.close();
            }
        } catch (RuntimeException e) {
            logger.error("Erro ao liberar o EntityManager da tela", e);
        }
    }

    public JFrame getFrame() {
        return janela;
    }

    public JDialog getDialog() {
        return dialogo;
    }

    /** Ponto para as telas registrarem seus listeners de janela. */
    public void adicionarListenerJanela() {
    }
}
