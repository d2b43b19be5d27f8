/*
 * Wraps one file for whole-file writes and line-by-line reads. write opens, writes and closes its
 * own writer on each call. Reading needs open before readLine and close afterwards, with the open
 * flag and lineCount tracking that read session.
 */
package br.gov.pe.tce.sagres.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TextFile {

    private File file;
    private boolean open = false;
    private BufferedReader reader;
    private BufferedWriter writer;
    private int lineCount;

    public TextFile(File file){
        this.file = file;
    }

    public void write(String linha) throws IOException {
        if (file == null) {
            throw new IllegalStateException("O atributo de classe 'arquivo'" +
                    " não pode estar nulo.");
        }
        // FileWriter is created without append mode, so each call replaces the file's earlier
        // content instead of adding to it.
        writer = new BufferedWriter(new FileWriter(file));
        try {
            writer.write(linha, 0, linha.length());
            writer.flush();
        } finally {
            writer.close();
        }
    }

    public void open() throws FileNotFoundException {
        if (file == null)
            throw new IllegalStateException("O arquivo é nulo.");
        reader = new BufferedReader(new FileReader(file));
        open = true;
        lineCount = 0;
    }

    public void close() throws IOException {
        reader.close();
        open = false;
    }

    public String readLine() throws IOException {
        // A readLine call before open throws; a null result at end of file leaves lineCount
        // unchanged, so it counts only lines actually returned.
        if (open && reader != null) {
            String saida = reader.readLine();
            if (saida != null)
                lineCount++;
            return saida;
        }
        throw new IllegalStateException("O arquivo deve ser aberto, e só " +
                "depois lido.");
    }

}
