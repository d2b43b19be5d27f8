/*
 * Runs CriticasValidator against the seeded 01/2011 data: first with clean records, then after
 * bulk JPQL updates that break single fields, asserting which messages appear and how often. Every
 * test rebuilds the UG database, and @After closes it, so updates never leak between tests.
 */
package br.gov.pe.tce.sagres.validacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.gov.pe.tce.sagres.BaseTeste;
import br.gov.pe.tce.sagres.entity.UnidadeGestora;
import br.gov.pe.tce.sagres.gui.MainFrame;

import java.util.List;
import javax.persistence.EntityManager;
import org.junit.After;
import org.junit.Test;

/** Job 2: críticas de validação da competência 01/2011. */
public class CriticasValidatorTest {

    @After
    public void fechar() {
        BaseTeste.fecharBaseUG();
    }

    @Test
    public void apontaRegrasQuebradasENadaParaDadosLimpos() throws Exception {
        UnidadeGestora ug = BaseTeste.criarBaseUG();
        DadosCompetencia.gravar(ug);
        // Clean seed data must yield no messages once the separator entry is removed in validar.
        assertEquals("[]", validar(ug).toString());

        // 52998224724 differs from a valid CPF only in its last check digit, and the update hits
        // every Servidor row.
        executar("update Servidor set cpf = '52998224724'");
        // Sets the net pay to 3000, above the seeded total of 2000.00.
        executar("update FolhaPagamento set remuneracaoLiquida = 3000");
        String criticas = validar(ug).toString();
        assertTrue(criticas, criticas.contains("O CPF informado para o servidor"));
        assertTrue(criticas, criticas.contains("A remuneração líquida da folha"));
    }

    /** Cargo sem tipo de vínculo (:197) e datas do dependente num mês posterior do mesmo ano (:416, :440-442). */
    @Test
    public void cargoSemVinculoEDatasDoDependenteNoMesmoAno() throws Exception {
        UnidadeGestora ug = BaseTeste.criarBaseUG();
        DadosCompetencia.gravar(ug);
        executar("update Cargo set tipoVinculo = null");
        // Both dates fall in March 2011, after the 01/2011 reference month of the seeded records.
        executar("update Dependente set dataNascimento = '2011-03-05', dataInclusao = '2011-03-10'");
        String criticas = validar(ug).toString();
        assertEquals(criticas, 1, ocorrencias(criticas, "O mês da data de nascimento do dependente"));
        assertEquals(criticas, 2, ocorrencias(criticas, "O mês da data de inclusão do dependente"));
    }

    /**
     * Counts literal occurrences: quote stops accents or dots acting as regex, and the limit of −1
     * keeps trailing empty pieces. For "a X b X" split on "X" it gives three pieces, so 2; without
     * −1 the trailing empty piece is dropped and the count would be 1.
     */
    private static int ocorrencias(String texto, String trecho) {
        return texto.split(java.util.regex.Pattern.quote(trecho), -1).length - 1;
    }

    private static List<String> validar(UnidadeGestora ug) {
        EntityManager em = MainFrame.emf.createEntityManager();
        try {
            // List.remove(Object) removes only the first element equal to "\n", so the result
            // shows any further separators.
            List<String> criticas = new CriticasValidator(em, ug).validar();
            criticas.remove("\n");
            return criticas;
        } finally {
            em.close();
        }
    }

    /**
     * Each update commits in its own transaction, so the separate EntityManager opened by validar
     * sees the change.
     */
    private static void executar(String jpql) {
        EntityManager em = MainFrame.emf.createEntityManager();
        em.getTransaction().begin();
        em.createQuery(jpql).executeUpdate();
        em.getTransaction().commit();
        em.close();
    }
}
