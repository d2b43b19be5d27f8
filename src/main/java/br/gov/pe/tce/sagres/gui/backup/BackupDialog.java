/*
 * Runs the backup screen: the inherited maintenance layout shows the title and instructions, and
 * onStart calls BackupUtil.createBackup, then reports success or failure in a message box.
 */
package br.gov.pe.tce.sagres.gui.backup;

import br.gov.pe.tce.sagres.gui.MainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Cópia de segurança (zip) da base Derby da Unidade Gestora em "UG/Backup",
 * no leiaute da tela de manutenção.
 */
public class BackupDialog extends DatabaseMaintenanceDialog {

    private Logger logger = Logger.getLogger(BackupDialog.class);

    public BackupDialog(final javax.swing.JDialog parent) {
        super("Backup da Base de Dados Derby", "     Este procedimento irá gerar uma cópia de segurança (arquivo compactado) da sua\nbase de dados na pasta Backup da Unidade Gestora.\n     Após iniciar o processo não cancele a operação.");
        // Passes null for the entity manager, as this dialog works only through BackupUtil.
        super.configurar(parent, null);
    }

    @Override
    protected void onStart(ActionEvent evt) {
        boolean concluido = false;
        try {
            // A thrown exception leaves concluido false, so it gets the same error message as a
            // false return; the cause goes only to the log.
            concluido = BackupUtil.createBackup();
        } catch (Exception e) {
            logger.error("Erro ao gerar o backup", e);
        }
        if (concluido) {
            // The folder named in the message is built from the current UG code, the platform
            // separator and Backup.
            JOptionPane.showMessageDialog(this, "O Backup foi concluído!!\nO arquivo foi gravado na pasta "
                    + MainFrame.unidadeGestora.getCodigoUG() + MainFrame.FILE_SEPARATOR + "Backup.", "Conclusão", JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this, "Não foi possível concluir o Backup.", "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }
}
