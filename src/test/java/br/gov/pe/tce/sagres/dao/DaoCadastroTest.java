/*
 * Tests how the screens' persistence helpers save data. They use a fresh Derby base for UG 201001
 * that holds one administrative UG and one lotação with code L1 named Gabinete, and the base is
 * shut down after each test. PersistenceHelper and ServidorDao are driven directly with the same
 * calls a screen makes. Committed results are checked through a separate EntityManager, so only
 * what reached the database is counted.
 */
package br.gov.pe.tce.sagres.dao;

import static org.junit.Assert.*;

import br.gov.pe.tce.sagres.BaseTeste;
import br.gov.pe.tce.sagres.entity.Lotacao;
import br.gov.pe.tce.sagres.entity.Servidor;
import br.gov.pe.tce.sagres.entity.UnidadeGestoraAdm;
import br.gov.pe.tce.sagres.persistence.PersistenceHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Regras dos auxiliares de persistência das telas: inclusão só no salvar, Atualizar descarta, duplicidade. */
public class DaoCadastroTest {

    private UnidadeGestoraAdm adm;

    @Before
    public void base() throws Exception {
        adm = BaseTeste.novaUGAdm(BaseTeste.criarBaseUG());
        Lotacao l = new Lotacao(0, (short) 2011, (short) 1, "L1", "Gabinete");
        l.setUnidadeGestoraAdm(adm);
        // Both records go into one transaction; lotação l refers to adm, and persisting adm also
        // gives it the id used later through adm.getId().
        BaseTeste.persistir(adm, l);
    }

    @After
    public void fim() {
        BaseTeste.fecharBaseUG();
    }

    @Test
    public void atualizarDescartaInclusaoEAlteracaoPendentes() {
        PersistenceHelper helper = new PersistenceHelper();
        // The test opens the transaction itself, as a screen does before editing.
        helper.getEntityManager().getTransaction().begin();
        List<Lotacao> lista = helper.getEntityManager().createQuery("select l from Lotacao l", Lotacao.class).getResultList();
        // This is a pending change on a managed entity; the test expects it to be discarded.
        lista.get(0).setNomeclatura("Alterado");
        Lotacao nova = new Lotacao();
        helper.setEntity(nova);
        // The 2011 checked next matches the 01/2011 competence of the UG that BaseTeste creates,
        // so persist filled in the blank row's year.
        helper.persist(); // linha em branco: nada vai ao banco antes do Salvar
        assertEquals(Short.valueOf((short) 2011), nova.getAnoReferencia());
        // executeQuery plays the Atualizar (refresh) role. Afterwards the test expects only the
        // stored row, with its old name, and not the blank new one.
        List<?> relida = (List<?>) helper.executeQuery(helper.getEntityManager().createQuery("select l from Lotacao l"));
        assertEquals(1, relida.size());
        assertEquals("Gabinete", ((Lotacao) relida.get(0)).getNomeclatura());
        helper.commit();
        // Counted after the commit: neither the rename nor the blank row was written.
        assertEquals(1L, contar("select count(l) from Lotacao l where l.nomeclatura = 'Gabinete'"));
        assertEquals(1L, contar("select count(l) from Lotacao l"));
    }

    @Test
    public void codigoRepetidoSoEntreRegistrosDiferentes() {
        PersistenceHelper helper = new PersistenceHelper();
        helper.getEntityManager().getTransaction().begin();
        helper.setEntity(helper.getEntityManager().createQuery("select l from Lotacao l", Lotacao.class).getSingleResult());
        // The stored lotação being validated must not count as a duplicate of itself.
        assertNull(helper.validate()); // a própria lotação não é duplicidade
        Lotacao nova = new Lotacao();
        nova.setCodigo("L1");
        nova.setNomeclatura("Outra");
        // The new lotação is tied to the administrative UG as loaded by the helper's own
        // EntityManager.
        nova.setUnidadeGestoraAdm(helper.getEntityManager().find(UnidadeGestoraAdm.class, adm.getId()));
        helper.setEntity(nova);
        helper.persist();
        // The new lotação uses code L1, the same as the stored one, so validate must return the
        // duplicate-code message.
        assertEquals("Aten\u00e7\u00e3o! Voc\u00ea n\u00e3o pode repetir o c\u00f3digo da lota\u00e7\u00e3o.", helper.validate());
    }

    @Test
    public void servidorEditadoMantemCpfENovoComMesmoCpfERecusado() {
        ServidorDao dao = new ServidorDao();
        Servidor s = servidor("111");
        dao.setSelected(s);
        dao.persistir();
        assertNull(dao.validar());
        dao.inserir();
        dao.setSelected(s);
        // These steps mark an edit: with the original CPF recorded, keeping that CPF must not
        // trigger the CPF rule.
        dao.alterando = true;
        dao.setCpfOriginal(s.getCpf());
        s.setNome("Maria Souza");
        assertNull(dao.validar());
        dao.atualizar();
        assertEquals(1L, contar("select count(s) from Servidor s where s.nome = 'Maria Souza'"));

        // This second servidor has a different matricula but the same CPF as the saved one, so it
        // must be refused.
        ServidorDao outro = new ServidorDao();
        outro.setSelected(servidor("222"));
        outro.persistir();
        assertEquals("Aten\u00e7\u00e3o! J\u00e1 existe servidor ou pensionista cadastrado com este CPF.", outro.validar());
    }

    @Test
    public void servidorNovoAbandonadoNaoEGravado() {
        ServidorDao dao = new ServidorDao();
        dao.setSelected(new Servidor());
        dao.persistir();
        // The blank servidor fails validation and is then replaced, without being saved, by a
        // valid one in the same dao.
        assertEquals("O nome \u00e9 de preenchimento obrigat\u00f3rio.", dao.validar());
        dao.setSelected(servidor("333")); // "Novo" de novo na mesma tela
        dao.persistir();
        assertNull(dao.validar());
        dao.inserir();
        // A count of 1 shows that the abandoned blank servidor was not written. The year 2011 was
        // filled in by the dao, since servidor() sets none.
        assertEquals(1L, contar("select count(s) from Servidor s where s.anoReferencia = 2011"));
    }

    /**
     * Every servidor built here shares the same CPF; only the matricula differs.
     */
    private static Servidor servidor(String matricula) {
        Servidor s = new Servidor();
        s.setNome("Maria");
        s.setMatricula(matricula);
        s.setCpf("52998224725");
        return s;
    }

    /**
     * The count is read through another EntityManager, so only committed rows are seen.
     */
    private static long contar(String jpql) {
        return (Long) BaseTeste.consultar(jpql);
    }
}
