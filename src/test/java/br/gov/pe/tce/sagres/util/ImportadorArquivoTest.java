/*
 * Writes three fixed-width text files (lotação, functional history and payroll) into the UG's
 * Importar folder. It then runs ImportadorArquivo on them inside one transaction, using the type
 * tables from mapeamento; the reference rows are committed earlier in a separate transaction. The
 * payroll file's second line has an invalid month, so exactly two inconsistencies, both for that
 * line, are expected, while each valid line is stored once.
 */
package br.gov.pe.tce.sagres.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.gov.pe.tce.sagres.BaseTeste;
import br.gov.pe.tce.sagres.entity.Cargo;
import br.gov.pe.tce.sagres.entity.FolhaPagamento;
import br.gov.pe.tce.sagres.entity.TipoVinculo;
import br.gov.pe.tce.sagres.entity.UnidadeGestora;
import br.gov.pe.tce.sagres.gui.MainFrame;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import org.junit.After;
import org.junit.Test;

/** Job 1: leitura dos arquivos intermediários (Lotacao, HistoricoFuncional, FolhaPagamento). */
public class ImportadorArquivoTest {

    @After
    public void fechar() {
        BaseTeste.fecharBaseUG();
    }

    @Test
    public void importaOsTresLeiautesEApontaLinhaInvalida() throws Exception {
        UnidadeGestora ug = BaseTeste.criarBaseUG();
        EntityManager em = MainFrame.emf.createEntityManager();
        em.getTransaction().begin();
        // The lines below refer to the administrative unit, the cargo and the servant, so these
        // are committed before the files are written.
        em.persist(BaseTeste.novaUGAdm(ug));
        Cargo cargo = BaseTeste.novoCargo();
        cargo.setTipoVinculo((TipoVinculo) em.createQuery("From TipoVinculo where numero = 1").getSingleResult());
        em.persist(cargo);
        em.persist(BaseTeste.novoServidor(ug));
        em.getTransaction().commit();

        File importar = new File(BaseTeste.UG, "Importar");
        importar.mkdirs();
        // File names join the UG code, 012011 and the layout name, as in <UG>012011lotacao.txt.
        String prefixo = BaseTeste.UG + "012011";
        // %-50s pads the name on the right with spaces up to 50 characters, giving a fixed-width
        // field.
        escrever(new File(importar, prefixo + "lotacao.txt"),
                "201001LOT00001" + String.format("%-50s", "Secretaria de Educação") + "201011");
        escrever(new File(importar, prefixo + "historicofuncional.txt"),
                "201001000000000000123529982247250000000101150120111" + "1LOT00001 ");
        // segunda linha da folha: mês "XX" (campo inválido)
        escrever(new File(importar, prefixo + "folhapagamento.txt"),
                "201001000000000000123000000015299822472501201111" + valor("1.234,56") + valor("2.000,00")
                + valor("1.500,50") + "040\n"
                + "2010010000000000001230000000152998224725XX201121" + valor("10,00") + valor("10,00")
                + valor("10,00") + "040");

        em.getTransaction().begin();
        // With COMMIT, the provider need not flush pending entities before the importer's queries;
        // changes are written at commit.
        em.setFlushMode(FlushModeType.COMMIT);
        ImportadorArquivo importador = new ImportadorArquivo(false, em, importar, ug, null, mapeamento(em), false);
        importador.processar();
        em.getTransaction().commit();
        em.close();

        // a linha 2 da folha: erro de conversão do mês e o @NotNull do mês; nenhuma outra
        String inconsistencias = importador.getInconsistencias().toString();
        assertEquals(inconsistencias, 2, importador.getInconsistencias().size());
        assertTrue(inconsistencias, inconsistencias.contains("mesFolha") && inconsistencias.contains("Linha: 2 do arquivo: folhapagamento.txt"));
        em = MainFrame.emf.createEntityManager();
        // Each valid line must yield one stored row; count returns a Long, hence 1L.
        assertEquals(1L, em.createQuery("select count(*) From Lotacao where unidadeGestoraAdm.numeroUGAdm = '201011'").getSingleResult());
        assertEquals(1L, em.createQuery("select count(*) From HistoricoFuncional where lotacao.codigo = 'LOT00001'").getSingleResult());
        FolhaPagamento folha = (FolhaPagamento) em.createQuery("From FolhaPagamento").getSingleResult();
        // assertEquals uses BigDecimal.equals, which also compares scale, so "1.500,50" must come
        // in as 1500.50 with two decimals.
        assertEquals(new BigDecimal("1500.50"), folha.getRemuneracaoLiquida());
        assertEquals("00000001", folha.getCargo().getNumero());
        em.close();
    }

    /**
     * Right-aligns the amount in 16 characters: "1.234,56" has 8 characters, so 8 spaces come
     * before it.
     */
    private static String valor(String texto) {
        return String.format("%16s", texto);
    }

    /**
     * ISO-8859-1 stores each character, accented ones included, in one byte, so the field widths
     * are the same in bytes as in characters.
     */
    private static void escrever(File arquivo, String conteudo) throws Exception {
        Files.write(arquivo.toPath(), conteudo.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Tabelas de mapeamento direto, como ImportacaoDialog.CarregadorMapeamento as monta. */
    private static Map<Class, Map<Object, Object>> mapeamento(EntityManager em) throws Exception {
        // Loads each of the six type entities by name from the entity package, runs its
        // <name>.orderByNumero named query, and keys every row by its getNumero value, called by
        // reflection. If two rows share a numero, the one read last is kept.
        Map<Class, Map<Object, Object>> mapa = new HashMap<Class, Map<Object, Object>>();
        for (String nome : new String[]{"TipoAtoPessoal", "TipoRegimePrevidenciario", "TipoRegimeTrabalho",
                "TipoMotivoInativacao", "TipoFolha", "TipoFonteRecurso"}) {
            Class classe = Class.forName("br.gov.pe.tce.sagres.entity." + nome);
            Map<Object, Object> tabela = new HashMap<Object, Object>();
            for (Object o : em.createNamedQuery(nome + ".orderByNumero").getResultList()) {
                tabela.put(classe.getMethod("getNumero").invoke(o), o);
            }
            mapa.put(classe, tabela);
        }
        return mapa;
    }
}
