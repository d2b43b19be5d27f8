package br.gov.pe.tce.sagres.gui.backup;

import static br.gov.pe.tce.sagres.ApoioTela.*;

import br.gov.pe.tce.sagres.BaseTeste;
import br.gov.pe.tce.sagres.entity.ConfigDB;
import br.gov.pe.tce.sagres.entity.UnidadeGestora;
import br.gov.pe.tce.sagres.gui.LoginFrame;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JButton;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.swing.JRViewerToolbar;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Apoio aos testes das telas de Dados e Relatórios: prepara o que o login deixaria (usuário da base,
 * modelos de relatório) e espera o visualizador de relatório; o mais é de ApoioTela.
 */
public class Tela {

    /**
     * Prepara uma tela: base nova da UG (devolvida), respondedor ligado, mensagens limpas, usuário da base
     * e os modelos de relatório em reports/.
     */
    public static UnidadeGestora preparar() throws Exception {
        UnidadeGestora ug = BaseTeste.criarBaseUG();
        responderMensagens();
        // Dialogs are answered with the first option unless a test changes it.
        opcao = 0;
        // Cleared so assertions see only the messages of the current test.
        mensagens.clear();
        LoginFrame.configDB = new ConfigDB(); // usuário da base, como o login o deixa
        LoginFrame.configDB.setUsuario("usr_tce_sagres");
        LoginFrame.configDB.setSenha("usr_tce_sagres");
        File reports = new File("reports");
        reports.mkdirs();
        // The installation reports folder must exist; otherwise listFiles returns null and the
        // loop throws.
        File[] modelos = new File(System.getProperty("basedir", "../.."), "instalacao/reports").listFiles();
        for (File modelo : modelos) {
            // REPLACE_EXISTING lets repeated runs refresh the templates.
            Files.copy(modelo.toPath(), new File(reports, modelo.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return ug;
    }

    /** Fecha as janelas do teste e a base da UG. */
    public static void encerrar() throws Exception {
        fecharJanelas();
        BaseTeste.fecharBaseUG();
    }

    /** Espera (até 60 s) um visualizador de relatório aberto; fecha-o e diz se apareceu. */
    public static boolean visualizadorAbriu() throws Exception {
        return visualizadorAbriu(600);
    }

    /**
     * Waits up to decimos tenths of a second and then disposes the viewer, so the next call cannot
     * find the same one again.
     */
    public static boolean visualizadorAbriu(int decimos) throws Exception {
        JasperViewer visualizador = visualizador(decimos);
        if (visualizador != null) {
            naTela(visualizador::dispose);
        }
        return visualizador != null;
    }

    /** Espera (até décimos × 0,1 s) um visualizador de relatório aberto e o devolve (null: nenhum). */
    public static JasperViewer visualizador(int decimos) throws Exception {
        // An array, because the lambda cannot assign a local variable.
        final JasperViewer[] achado = new JasperViewer[1];
        esperar(decimos, () -> {
            for (Window w : Window.getWindows()) {
                // isShowing skips viewers that were disposed but are still listed by getWindows.
                if (w instanceof JasperViewer && w.isShowing()) {
                    achado[0] = (JasperViewer) w;
                    return true;
                }
            }
            return false;
        });
        // Stays null when the wait times out.
        return achado[0];
    }

    /** O relatório preenchido que o visualizador mostra. */
    public static JasperPrint impresso(JasperViewer visualizador) {
        return controle(visualizador).getJasperPrint();
    }

    /**
     * Clica o "Zoom In" do visualizador com eventos de mouse postos na fila do Swing, como os do usuário
     * (uma janela bloqueada por um diálogo modal não os recebe); diz se o zoom mudou.
     */
    public static boolean zoomAtende(JasperViewer visualizador) throws Exception {
        JButton zoom = campo(procurar(visualizador.getContentPane(), JRViewerToolbar.class), "btnZoomIn");
        float antes = controle(visualizador).getZoom();
        // A button fires on release after a press, so both events are posted in that order.
        for (int tipo : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                    new MouseEvent(zoom, tipo, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        }
        // 50 tenths, so up to 5 s for the zoom to change.
        return esperar(50, () -> controle(visualizador).getZoom() != antes);
    }

    /**
     * Reads the viewer's private fields "viewer" and "viewerContext" by name, so it depends on
     * those JasperReports field names.
     */
    private static JRViewerController controle(JasperViewer visualizador) {
        return campo(campo(visualizador, "viewer"), "viewerContext");
    }
}
