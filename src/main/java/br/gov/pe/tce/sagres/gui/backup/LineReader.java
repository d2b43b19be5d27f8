package br.gov.pe.tce.sagres.gui.backup;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

/**
 * Essa classe fará a leitura de um arquivo linha a linha, sem a necessidade de
 * instanciar todo o arquivo na memória RAM do PC.
 *
 */
public class LineReader {

    public Scanner scanner;
    public int lineCount;

    public LineReader(final File arquivo, String charset) throws FileNotFoundException {
        this.scanner = new Scanner(arquivo, charset);
        this.lineCount = 0;
    }

    /**
     * Realiza a leitura da próxima linha do arquivo.
     *
     * @return O texto da linha corrente.
     */
    public String readLine() {
        // The count is incremented before reading, so after the first readLine getLineCount
        // returns 1, the 1-based number of the line just returned. If nextLine throws, the count
        // has already moved on.
        this.lineCount++;
        return this.scanner.nextLine();
    }

    /**
     * Informa se o arquivo possui mais linhas para ser lida.
     *
     * @return um boolean para tal resposta
     */
    public boolean hasNext() {
        // Scanner.hasNext looks for a token, so remaining lines that hold only whitespace give
        // false.
        return this.scanner.hasNext();
    }

    /**
     * Fecha o leitor de linha e libera o arquivo.
     */
    public void close() {
        this.scanner.close();
    }

    /**
     * Retorna a Linha atual do arquivo.
     *
     * @return Linha Atual do arquivo.
     */
    public int getLineCount() {
        return lineCount;
    }
}
