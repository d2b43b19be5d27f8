/*
 * SUBSTITUTO (stand-in) do decodificador de chaves de liberação do SAGRES.
 * O formato real da chave não está disponível neste projeto; veja ChaveManager:
 * nenhuma chave é aceita por este substituto.
 */
package br.gov.pi.tce.sagres.chave;

/**
 * Dados de uma chave de liberação de Unidade Gestora, como a tela de cadastro os lê.
 */
public interface IChave {

    String getUg();

    String getTipoChave();

    String getAnoInicioVigencia();

    String getMesInicioVigencia();
}
