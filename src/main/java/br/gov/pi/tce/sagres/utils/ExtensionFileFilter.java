/*
 * Filter for a Swing file chooser that accepts every folder, plus files whose name ends in a dot
 * followed by the configured extension, ignoring case.
 */
package br.gov.pi.tce.sagres.utils;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/**
 * Filtro de arquivos por extensão para o JFileChooser (pastas sempre aparecem).
 */
public class ExtensionFileFilter extends FileFilter {

    private String extension = "";
    private String description = "";

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean accept(File arquivo) {
        // Both sides are lowercased, so extension "XML" accepts "dados.xml".
        return arquivo.isDirectory()
                || arquivo.getName().toLowerCase().endsWith("." + extension.toLowerCase());
    }

    @Override
    public String getDescription() {
        return description;
    }
}
