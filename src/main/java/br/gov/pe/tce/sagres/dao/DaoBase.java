package br.gov.pe.tce.sagres.dao;

import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pi.tce.sagres.utils.ProvedorPersistencia;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.FlushModeType;
import javax.persistence.Query;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

/**
 * Base dos auxiliares de persistência das telas de cadastro: um EntityManager da base da UG
 * (MainFrame.emf). Inclusões e exclusões ficam pendentes até o "Salvar" (efetivar), pois as
 * telas registram a linha em branco antes de validá-la.
 */
public abstract class DaoBase<T> implements ProvedorPersistencia {

    private static Validator validator;
    protected final EntityManager em = MainFrame.emf.createEntityManager();
    private final List<Object> novos = new ArrayList<>();
    private final List<Object> removidos = new ArrayList<>();

    @Override
    public EntityManager getEntityManager() {
        return em;
    }

    /** Registra uma entidade nova com a UG e a competência; o INSERT fica para o efetivar(). */
    protected void registrarNovo(T entidade) {
        if (entidade != null && !contem(novos, entidade)) {
            carimbar(entidade);
            novos.add(entidade);
        }
    }

    /** Preenche as colunas obrigatórias de UG e competência da entidade nova. */
    protected abstract void carimbar(T entidade);

    protected Short getAnoReferencia() {
        return MainFrame.unidadeGestora == null ? null : MainFrame.unidadeGestora.getAnoReferencia();
    }

    protected Short getMesReferencia() {
        return MainFrame.unidadeGestora == null ? null : MainFrame.unidadeGestora.getMesReferencia();
    }

    /** Esquece as entidades novas registradas e ainda não gravadas. */
    protected void descartarNovos() {
        novos.clear();
    }

    protected boolean isNovo(Object entidade) {
        return contem(novos, entidade);
    }

    protected boolean isRemovido(Object entidade) {
        return contem(removidos, entidade);
    }

    /** Marca a entidade para exclusão no efetivar(); uma entidade ainda não gravada é só descartada. */
    protected void marcarExclusao(T entidade) {
        if (!retirar(novos, entidade) && !contem(removidos, entidade)) {
            removidos.add(entidade);
        }
    }

    /** Grava as inclusões e exclusões pendentes e efetiva a transação; abre outra em seguida. */
    protected void efetivar() {
        EntityTransaction tx = em.getTransaction();
        if (!tx.isActive()) {
            tx.begin();
        }
        try {
            for (Object entidade : novos) {
                em.persist(entidade);
            }
            for (Object entidade : removidos) {
                em.remove(em.contains(entidade) ? entidade : em.merge(entidade));
            }
            tx.commit();
        } catch (RuntimeException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }
        novos.clear();
        removidos.clear();
        tx.begin();
    }

    /**
     * Descarta o trabalho pendente (desfaz a transação e esvazia o contexto de persistência, como o
     * Hibernate já faz no rollback), abre nova transação e relê a consulta com os dados do banco.
     */
    public Collection executeQuery(Query query) {
        EntityTransaction tx = em.getTransaction();
        if (tx.isActive()) {
            tx.rollback();
        }
        novos.clear();
        removidos.clear();
        em.clear();
        tx.begin();
        return query.getResultList();
    }

    /** Primeira mensagem de Bean Validation da entidade, ou null se válida. */
    protected String validarBean(Object entidade) {
        if (validator == null) {
            validator = Validation.buildDefaultValidatorFactory().getValidator();
        }
        Set<ConstraintViolation<Object>> erros = validator.validate(entidade);
        return erros.isEmpty() ? null : erros.iterator().next().getMessage();
    }

    /** Bean Validation da entidade atual e das novas ainda não gravadas (todas vão no efetivar()). */
    protected String validarComNovos(Object atual) {
        String erro = validarBean(atual);
        for (int i = 0; erro == null && i < novos.size(); i++) {
            erro = validarBean(novos.get(i));
        }
        return erro;
    }

    /** Mensagem de campo obrigatório quando o valor falta (colunas NOT NULL sem anotação de validação). */
    protected static String exigir(Object valor, String campo) {
        if (valor == null || valor.toString().trim().equals("")) {
            return campo + " \u00e9 de preenchimento obrigat\u00f3rio.";
        }
        return null;
    }

    /** Conta registros sem descarregar no banco as alterações pendentes (evita erro de chave no flush). */
    protected long contar(String jpql, Object... parametros) {
        Query q = em.createQuery(jpql).setFlushMode(FlushModeType.COMMIT);
        for (int i = 0; i < parametros.length; i++) {
            q.setParameter(i + 1, parametros[i]);
        }
        return ((Number) q.getSingleResult()).longValue();
    }

    /** Entidades novas ainda não gravadas (para conferir duplicidade entre elas). */
    protected List<Object> getNovos() {
        return novos;
    }

    private static boolean contem(List<Object> lista, Object entidade) {
        for (Object o : lista) {
            if (o == entidade) {
                return true;
            }
        }
        return false;
    }

    private static boolean retirar(List<Object> lista, Object entidade) {
        for (int i = 0; i < lista.size(); i++) {
            if (lista.get(i) == entidade) {
                lista.remove(i);
                return true;
            }
        }
        return false;
    }
}
