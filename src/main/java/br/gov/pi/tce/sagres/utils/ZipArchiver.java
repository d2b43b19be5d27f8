/*
 * Handles plain zip archives and password-protected ones. extract unpacks an archive into a folder
 * and refuses any entry whose path would land outside it. compress opens one ZipOutputStream in
 * the saida field, walks each given file or folder recursively through adicionar, and always
 * closes the stream through finish. compressWithPassword is separate and uses zip4j to write one
 * encrypted file. copiar is the shared buffer loop for both directions.
 */
package br.gov.pi.tce.sagres.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Compactação e descompactação de arquivos zip.
 */
public class ZipArchiver {

    /**
     * Stream of the compress call in progress, null at any other time; adicionar writes into it,
     * so it must only be called between the opening and the finish of compress.
     */
    private ZipOutputStream saida;

    /** Extrai todas as entradas do zip na pasta informada; recusa a entrada que sairia dela. */
    public void extract(File zip, String destDir) throws IOException {
        File destino = new File(destDir);
        // The trailing separator stops a sibling folder from passing the prefix test: with destDir
        // "/tmp/out", "/tmp/outro/x" does not start with "/tmp/out/".
        String pasta = destino.getCanonicalPath() + File.separator;
        try (ZipFile arquivo = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entradas = arquivo.entries();
            while (entradas.hasMoreElements()) {
                ZipEntry entrada = entradas.nextElement();
                File alvo = new File(destino, entrada.getName());
                // Canonical paths resolve ".." and links, so the entry "../x" under "/tmp/out"
                // becomes "/tmp/x" and is refused. Entries before a refused one have already been
                // written.
                if (!alvo.getCanonicalPath().startsWith(pasta)) {
                    throw new IOException("Entrada fora da pasta de destino: " + entrada.getName());
                }
                if (entrada.isDirectory()) {
                    alvo.mkdirs();
                    continue;
                }
                // File entries may come without a directory entry for their folder, so parents are
                // created here.
                if (alvo.getParentFile() != null) {
                    alvo.getParentFile().mkdirs();
                }
                try (InputStream in = arquivo.getInputStream(entrada);
                        OutputStream out = new FileOutputStream(alvo)) {
                    copiar(in, out);
                }
            }
        }
    }

    /**
     * Cria o zip com os arquivos informados; pastas entram com todo o conteúdo,
     * sob o próprio nome.
     */
    public void compress(File zip, File[] arquivos) throws IOException {
        // Closes a stream left open by an earlier call before the field is replaced.
        finish();
        saida = new ZipOutputStream(new FileOutputStream(zip));
        try {
            for (File arquivo : arquivos) {
                // Top-level entries use only the file name. A folder "dados" holding "a.dat" gives
                // the entries "dados/" and "dados/a.dat".
                adicionar(arquivo, arquivo.getName());
            }
        } finally {
            // Runs even on failure, so the stream and its file handle are released.
            finish();
        }
    }

    private void adicionar(File arquivo, String nome) throws IOException {
        if (arquivo.isDirectory()) {
            // An empty folder still gets its own "name/" entry.
            saida.putNextEntry(new ZipEntry(nome + "/"));
            saida.closeEntry();
            // listFiles gives null when the folder cannot be listed; that folder is then stored
            // without children.
            File[] filhos = arquivo.listFiles();
            if (filhos != null) {
                for (File filho : filhos) {
                    adicionar(filho, nome + "/" + filho.getName());
                }
            }
            return;
        }
        saida.putNextEntry(new ZipEntry(nome));
        try (InputStream in = new FileInputStream(arquivo)) {
            copiar(in, saida);
        }
        saida.closeEntry();
    }

    /** Encerra o zip em curso (se houver). */
    public void finish() throws IOException {
        if (saida != null) {
            ZipOutputStream s = saida;
            // The field is cleared before close, so a close that throws does not leave a broken
            // stream to be closed again by the next call.
            saida = null;
            s.close();
        }
    }

    /** Cria o zip destZip, protegido por senha, com o arquivo srcFile. */
    public void compressWithPassword(String destZip, String srcFile, String senha) throws IOException {
        File destino = new File(destZip);
        // Removes an earlier archive first, so the result holds only srcFile.
        if (destino.exists()) {
            destino.delete();
        }
        ZipParameters parametros = new ZipParameters();
        parametros.setEncryptFiles(true);
        // ZIP_STANDARD is the classic zip password encryption, not AES.
        parametros.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        try (net.lingala.zip4j.ZipFile zip = new net.lingala.zip4j.ZipFile(destino, senha.toCharArray())) {
            zip.addFile(new File(srcFile), parametros);
        }
    }

    private static void copiar(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int lidos;
        // read returns -1 at end of stream, which ends the loop.
        while ((lidos = in.read(buffer)) > 0) {
            out.write(buffer, 0, lidos);
        }
    }
}
