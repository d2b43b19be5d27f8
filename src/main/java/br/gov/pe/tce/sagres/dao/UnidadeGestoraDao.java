package br.gov.pe.tce.sagres.dao;

import br.gov.pe.tce.sagres.entity.CodigoUGestora;
import br.gov.pi.tce.sagres.utils.ProvedorPersistencia;

import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Acesso às Unidades Gestoras (CodigoUGestora) da base de login, usado pelo
 * cadastro de Unidade Gestora.
 */
public class UnidadeGestoraDao implements ProvedorPersistencia {

    private EntityManager entityManager;
    private CodigoUGestora current;

    public UnidadeGestoraDao(EntityManager manager) {
        this.entityManager = manager;
    }

    @Override
    public EntityManager getEntityManager() {
        return entityManager;
    }

    public CodigoUGestora getCurrent() {
        return current;
    }

    public void setCurrent(CodigoUGestora current) {
        this.current = current;
    }

    /**
     * Desfaz as alterações pendentes, inicia nova transação e executa a consulta.
     */
    public Collection findAll(Query query) {
        if (entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().rollback();
        }
        // descarta as alterações desfeitas que ainda estejam nas entidades em memória
        entityManager.clear();
        entityManager.getTransaction().begin();
        current = null;
        return query.getResultList();
    }

    /** Remove a Unidade Gestora corrente (efetivado no commit). */
    public void removeCurrent() {
        entityManager.remove(current);
    }

    /** Efetiva a transação e inicia outra para a tela continuar editando. */
    public void commit() {
        entityManager.getTransaction().commit();
        entityManager.getTransaction().begin();
    }

    /**
     * Torna corrente a Unidade Gestora do código informado, liberada ou não;
     * null quando não existe.
     */
    public void loadByCodigo(String codigoUG) {
        List result = entityManager.createQuery("From CodigoUGestora where codigoUG = :codigoUG")
                .setParameter("codigoUG", codigoUG).getResultList();
        current = result.isEmpty() ? null : (CodigoUGestora) result.get(0);
    }
}
