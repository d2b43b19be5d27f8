package br.gov.pe.tce.sagres.dao;

import java.util.List;

/**
 * Base dos registros ligados a um servidor (dependentes e históricos): lista por servidor,
 * registro escolhido na tela e gravação pela tela de cadastro do registro.
 */
public abstract class DaoDoServidor<T> extends DaoBase<T> {

    private final Class<T> classe;
    private final String ordem;
    private T selected;

    protected DaoDoServidor(Class<T> classe, String ordem) {
        this.classe = classe;
        this.ordem = ordem;
    }

    public List<T> listByServidor(int servidorId) {
        return em.createQuery("SELECT c FROM " + classe.getSimpleName() + " c WHERE c.servidor.id = :id ORDER BY c." + ordem,
                classe).setParameter("id", servidorId).getResultList();
    }

    public T getSelected() {
        return selected;
    }

    public void setSelected(T selected) {
        this.selected = selected;
    }

    /** Relê do banco o registro escolhido. */
    public void refresh() {
        if (selected != null && em.contains(selected)) {
            em.refresh(selected);
        }
    }

    /** Registro ainda não gravado no banco (id nulo ou zero). */
    private boolean isNovoNoBanco() {
        Object id = em.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(selected);
        return id == null || id.equals(0);
    }

    /** Valida o registro escolhido; o novo recebe antes a UG e a competência. */
    public String validar() {
        if (isNovoNoBanco()) {
            registrarNovo(selected);
        }
        String erro = validarBean(selected);
        return erro != null ? erro : validarCampos(selected);
    }

    /** Campos obrigatórios sem anotação de validação na entidade; null se não faltar nenhum. */
    protected abstract String validarCampos(T registro);

    /** Grava o registro escolhido (novo ou alterado). */
    public void salvar() {
        if (isNovoNoBanco()) {
            registrarNovo(selected);
        } else if (!em.contains(selected)) {
            selected = em.merge(selected);
        }
        efetivar();
    }

    /** Exclui o registro escolhido. */
    public void excluir() {
        marcarExclusao(selected);
        efetivar();
    }
}
