package br.gov.pe.tce.sagres.gui.backup;

import static br.gov.pe.tce.sagres.ApoioTela.*;

import br.gov.pe.tce.sagres.BaseTeste;
import br.gov.pe.tce.sagres.entity.ConfigDB;
import br.gov.pe.tce.sagres.entity.UnidadeGestora;
import br.gov.pe.tce.sagres.gui.LoginFrame;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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
        naTela(achado[0]::dispose);
        return true;
    }
}
