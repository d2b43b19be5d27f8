package br.gov.pe.tce.sagres.persistencia;

import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pi.tce.sagres.utils.ProvedorPersistencia;

import javax.persistence.EntityManager;

/**
 * Fornece às telas o EntityManager da base da Unidade Gestora (MainFrame.emf).
 * O mesmo EntityManager é devolvido a cada chamada.
 */
public class GerenciadorEntidades implements ProvedorPersistencia {

    private EntityManager entityManager;

    @Override
    public EntityManager getEntityManager() {
        if (entityManager == null) {
            entityManager = MainFrame.emf.createEntityManager();
        }
        return entityManager;
    }
}
