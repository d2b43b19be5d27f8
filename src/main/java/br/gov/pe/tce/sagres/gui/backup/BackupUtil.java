/*
 * Zips the current unit's database folder, codigoUG/Banco/codigoUG, into a file under
 * codigoUG/Backup named after the current time, and reports success as a boolean.
 */
package br.gov.pe.tce.sagres.gui.backup;

import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pi.tce.sagres.utils.ZipArchiver;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipException;

public class BackupUtil {

    public static boolean createBackup() throws ZipException, IOException {
        try {

            // The pattern gives day, month, year, an underscore, then hour, minute and second, so
            // backups taken in different seconds get distinct names, with no extension.
            SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy_HHmmss");

            File backup = new File(MainFrame.unidadeGestora.getCodigoUG() + MainFrame.FILE_SEPARATOR + "Backup" + MainFrame.FILE_SEPARATOR + df.format(new Date()));
            File[] dirBase = new File[]{new File(MainFrame.unidadeGestora.getCodigoUG() + MainFrame.FILE_SEPARATOR + "Banco" + MainFrame.FILE_SEPARATOR + MainFrame.unidadeGestora.getCodigoUG())};
            ZipArchiver zipper = new ZipArchiver();
            zipper.compress(backup, dirBase);
            zipper.finish();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return false;
        }
        return true;

    }
}
