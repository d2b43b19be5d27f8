package br.gov.pi.tce.sagres.utils;

/**
 * Tratamento de um objeto escolhido (linha de uma lista).
 */
public interface ObjectHandler {

    void handle(Object objeto);
}
