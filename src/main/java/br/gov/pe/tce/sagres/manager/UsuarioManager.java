package br.gov.pe.tce.sagres.manager;

import br.gov.pe.tce.sagres.entity.CodigoUGestora;
import br.gov.pe.tce.sagres.entity.Usuario;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Regras do cadastro de usuários de uma Unidade Gestora (base de login).
 */
public class UsuarioManager {

    private EntityManager entityManager;
    private CodigoUGestora codigoUGestora;
    private Usuario usuario;
    // usuários incluídos ainda não gravados
    private List<Usuario> novos = new ArrayList<Usuario>();

    public UsuarioManager(EntityManager manager, CodigoUGestora gestora) {
        this.entityManager = manager;
        this.codigoUGestora = gestora;
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    public CodigoUGestora getCodigoUGestora() {
        return codigoUGestora;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    /**
     * Desfaz as alterações pendentes, inicia nova transação e executa a consulta.
     */
    public Collection consultar(Query query) {
        if (entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().rollback();
        }
        // descarta as alterações desfeitas que ainda estejam nas entidades em memória
        entityManager.clear();
        entityManager.getTransaction().begin();
        usuario = null;
        novos.clear();
        return query.getResultList();
    }

    /** Inclui o usuário corrente na Unidade Gestora (efetivado no salvar). */
    public void incluir() {
        usuario.setUnidadeGestora(codigoUGestora);
        novos.add(usuario);
    }

    /** Remove o usuário corrente (efetivado no salvar). */
    public void remover() {
        if (!novos.remove(usuario)) {
            entityManager.remove(usuario);
        }
        usuario = null;
    }

    /**
     * Confere os dados do usuário corrente.
     *
     * @param confirmacaoSenha senha digitada no campo de confirmação
     * @return a mensagem do primeiro erro, ou null quando os dados estão corretos
     */
    public String validar(String confirmacaoSenha) {
        if (usuario.getNome() == null || usuario.getNome().trim().equals("")) {
            return "Informe o nome do usuário.";
        }
        if (usuario.getSenha() == null || usuario.getSenha().equals("")) {
            return "Informe a senha do usuário.";
        }
        if (!usuario.getSenha().equals(confirmacaoSenha)) {
            return "A senha e a confirmação da senha não conferem.";
        }
        if (usuario.getNivel() == null) {
            return "Informe o nível do usuário.";
        }
        // o login busca o usuário pelo nome dentro da UG: o nome não pode se repetir
        List<Usuario> mesmoNome = entityManager.createQuery("From Usuario "
                + "where nome = :nome and unidadeGestora.idCodUGestora = " + codigoUGestora.getIdCodUGestora())
                .setParameter("nome", usuario.getNome()).getResultList();
        mesmoNome.remove(usuario);
        for (Usuario outro : novos) {
            if (outro != usuario && usuario.getNome().equals(outro.getNome())) {
                mesmoNome.add(outro);
            }
        }
        if (!mesmoNome.isEmpty()) {
            return "Já existe um usuário com este nome nesta Unidade Gestora.";
        }
        return null;
    }

    /** Grava os usuários novos, alterados e removidos e inicia nova transação. */
    public void salvar() {
        for (Usuario novo : novos) {
            entityManager.persist(novo);
        }
        entityManager.getTransaction().commit();
        novos.clear();
        entityManager.getTransaction().begin();
        usuario = null;
    }
}
