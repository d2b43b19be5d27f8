package br.gov.pi.tce.sagres.utils;

import javax.persistence.EntityManager;

/**
 * Auxiliar de persistência de uma tela: o BaseDialog desfaz a transação ativa
 * e fecha este EntityManager ao fechar a janela.
 */
public interface ProvedorPersistencia {

    EntityManager getEntityManager();
}
