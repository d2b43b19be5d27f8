package br.gov.pi.tce.sagres.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Leitura de arquivos.
 */
public class FileLoader {

    /** Lê todo o conteúdo do arquivo. */
    public static byte[] readBytes(File arquivo) throws IOException {
        return Files.readAllBytes(arquivo.toPath());
    }
}
