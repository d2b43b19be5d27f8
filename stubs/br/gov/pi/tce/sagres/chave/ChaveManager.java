/*
 * SUBSTITUTO (stand-in) do decodificador de chaves de liberação do SAGRES.
 * O formato (e a cifra) da chave real não está disponível neste projeto, então este
 * substituto apenas lê o arquivo escolhido e SEMPRE o recusa: a tela de cadastro de
 * Unidade Gestora mostra "A chave informada não é válida.". Ele não gera chaves nem
 * oferece qualquer forma de contornar a verificação de licença; para liberar uma UG
 * em testes, marca-se "liberada" diretamente na base de login.
 */
package br.gov.pi.tce.sagres.chave;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ChaveManager {

    /**
     * Lê o arquivo de chave e o recusa.
     *
     * @param nomeArquivo caminho do arquivo .dat escolhido pelo usuário
     * @return nunca retorna normalmente
     * @throws FileNotFoundException quando o arquivo não existe
     * @throws IOException sempre que o arquivo foi lido: a chave não pode ser decifrada aqui
     */
    public IChave decArquivo(String nomeArquivo) throws FileNotFoundException, IOException {
        try (InputStream entrada = new FileInputStream(nomeArquivo)) {
            byte[] buffer = new byte[4096];
            while (entrada.read(buffer) != -1) {
                // apenas lê o conteúdo
            }
        }
        throw new IOException("Chave não reconhecida: o decodificador de chaves não está disponível.");
    }
}
