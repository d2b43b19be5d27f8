/*
 * Exercises the payroll register on a UG database seeded with one servant and one cargo. cadastrar
 * fills in and saves a record, which a JPQL query checks column by column. A fresh screen from
 * abrir then selects that record, removes it and saves, leaving no rows. The second test saves a
 * record first, so the sorted table already holds a row when Novo is checked with no UG set.
 */
package br.gov.pe.tce.sagres.gui.cadastros;

import static br.gov.pe.tce.sagres.ApoioTela.*;
import static br.gov.pe.tce.sagres.BaseTeste.consultar;
import static br.gov.pe.tce.sagres.gui.cadastros.ApoioCadastro.*;
import static org.junit.Assert.*;

import br.gov.pe.tce.sagres.BaseTeste;
import br.gov.pe.tce.sagres.entity.UnidadeGestora;
import br.gov.pe.tce.sagres.gui.MainFrame;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Test;

/** Informes > Folha Pagamento: Novo, preenchimento, Salvar; Remover e Salvar exclui. */
public class FolhaPagamentoCadastroTest {

    @After
    public void fim() {
        BaseTeste.fecharBaseUG();
    }

    @Test(timeout = 120000)
    public void cadastraERemove() throws Exception {
        UnidadeGestora ug = BaseTeste.criarBaseUG();
        // cadastrar takes index 0 of the servant and cargo combos, so one of each must exist
        // first.
        BaseTeste.persistir(BaseTeste.novoServidor(ug), BaseTeste.novoCargo());
        iniciar();
        MainFrame principal = naTela(() -> new MainFrame(MainFrame.emf, ug, "teste"));

        cadastrar(abrir(principal));
        assertEquals(mensagens.toString(), 1, reabertas.size());
        // "1.500,00" must come back as 1500, and compareTo ignores scale. The typed month, year,
        // hours and base salary are matched in the same query.
        assertEquals(0, new BigDecimal("1500").compareTo((BigDecimal) consultar("select f.remuneracaoTotal from FolhaPagamento f"
                + " where f.servidor.matricula = '000000000000123' and f.vencimentoBase = 1234.56 and f.mesFolha = 1 and f.anoFolha = 2011"
                + " and f.anoReferencia = 2011 and f.unidadeGestora.codigoUG = '201001' and f.cargaHoraria = 40")));

        FolhaPagamentoCadastro outra = abrir(principal);
        clicarLinha(outra, "table", 0);
        clicar(outra, "removerButton");
        clicar(outra, "salvarButton");
        // A JPQL count returns a Long, so the expected value is written 0L; an Integer 0 would
        // never be equal to it.
        assertEquals(mensagens.toString(), 0L, consultar("select count(f) from FolhaPagamento f"));
    }

    @Test(timeout = 120000)
    public void novoNaTabelaOrdenadaSelecionaAFolhaNova() throws Exception {
        UnidadeGestora ug = BaseTeste.criarBaseUG();
        BaseTeste.persistir(BaseTeste.novoServidor(ug), BaseTeste.novoCargo());
        iniciar();
        MainFrame principal = naTela(() -> new MainFrame(MainFrame.emf, ug, "teste"));
        cadastrar(abrir(principal));
        MainFrame.unidadeGestora = null; // a tela também abre sem UG (competência 0)
        FolhaPagamentoCadastro tela = abrir(principal);
        novoNaTabelaOrdenada(tela, "table", "novoButton");
    }

    /** Novo, preenchimento e Salvar de uma folha da servidora 000000000000123 (Salvar reabre a tela). */
    private static void cadastrar(FolhaPagamentoCadastro tela) throws Exception {
        // Emptied so that the count checked after a save holds only the screen that this save
        // reopened.
        reabertas.clear();
        clicar(tela, "novoButton");
        escolher(tela, "servidorCombo", 0);
        escolher(tela, "cargoCombo", 0);
        escolher(tela, "tipoFolhaCombo", 0);
        escolher(tela, "fonteRecursoCombo", 0);
        digitar(tela, "mesField", "1");
        digitar(tela, "anoField", "2011");
        digitar(tela, "vencimentoBaseField", "1.234,56");
        digitar(tela, "remuneracaoTotalField", "1.500,00");
        digitar(tela, "remuneracaoLiquidaField", "1.300,00");
        digitar(tela, "cargaHorariaField", "40");
        clicar(tela, "salvarButton");
    }

    /**
     * Each call builds a new, unshown screen, linked to the MainFrame through its controller
     * field.
     */
    private static FolhaPagamentoCadastro abrir(MainFrame principal) throws Exception {
        return montar(d -> {
            FolhaPagamentoCadastro f = new FolhaPagamentoCadastro(d);
            f.controller = principal;
            return f;
        });
    }
}
