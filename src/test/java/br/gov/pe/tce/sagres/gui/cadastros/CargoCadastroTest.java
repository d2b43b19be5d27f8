/*
 * Drives the Cargo register the way a user does, on a fresh UG database. One test creates and
 * saves a cargo, checks the stored values by JPQL, and then filters a second screen through its
 * search field. The other test checks that a new row in a sorted table stays pending.
 * ApoioCadastro.iniciar runs before any screen is built, so a screen reopened by Salvar is
 * disposed and counted in reabertas.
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

import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/** Informes > Cargo: Novo, preenchimento (vencimento "1.234,56"), Salvar, busca por descrição. */
public class CargoCadastroTest {

    /**
     * Closes the UG database after every test, whether it passed or failed.
     */
    @After
    public void fim() {
        BaseTeste.fecharBaseUG();
    }

    @Test(timeout = 120000)
    public void cadastraEBusca() throws Exception {
        UnidadeGestora ug = BaseTeste.criarBaseUG();
        iniciar();
        // The MainFrame becomes the screen's parentForm; the search screen built later in this
        // test has none.
        MainFrame principal = naTela(() -> new MainFrame(MainFrame.emf, ug, "teste"));
        CargoCadastro tela = montar(d -> {
            CargoCadastro c = new CargoCadastro(d);
            c.parentForm = principal;
            return c;
        });
        clicar(tela, "newButton");
        clicarLinha(tela, "cargoTable", 0); // clicar na linha nova (sem vínculo nem escolaridade) não pode falhar
        digitar(tela, "codeField", "AN01");
        digitar(tela, "descriptionField", "Analista de Sistemas");
        escolher(tela, "bondTypeCombo", 0);
        escolher(tela, "schoolingCombo", 0);
        // The field takes Brazilian format: "1.234,56" must be stored as 1234.56. The check below
        // uses compareTo, so a stored scale other than two still passes.
        digitar(tela, "baseSalaryField", "1.234,56");
        digitar(tela, "workloadField", "40");
        clicar(tela, "saveButton");
        assertEquals(mensagens.toString(), 1, reabertas.size()); // Salvar reabre a tela, como o Atualizar
        assertEquals(0, new BigDecimal("1234.56").compareTo((BigDecimal) consultar(
                "select c.vencimentoBase from Cargo c where c.numero = 'AN01' and c.cargaHoraria = 40"
                + " and c.anoReferencia = 2011 and c.tipoVinculo is not null and c.tipoEscolaridade is not null")));

        CargoCadastro busca = montar(d -> new CargoCadastro(d));
        // Index 1 picks the column the search runs on. Searching "Anal" must leave only AN01, and
        // "Zelador" must leave no row.
        escolher(busca, "searchFieldCombo", 1);
        buscar(busca, "searchField", "Anal");
        JTable tabela = campo(busca, "cargoTable");
        assertEquals(1, tabela.getRowCount());
        assertEquals("AN01", tabela.getValueAt(0, 0));
        buscar(busca, "searchField", "Zelador");
        assertEquals(0, tabela.getRowCount());
    }

    @Test(timeout = 120000)
    public void novoNaTabelaOrdenadaSelecionaOCargoNovoQueSeguePendente() throws Exception {
        BaseTeste.criarBaseUG();
        BaseTeste.persistir(BaseTeste.novoCargo());
        iniciar();
        mensagens.clear();
        MainFrame.unidadeGestora = null; // a tela também abre sem UG (competência 0)
        CargoCadastro tela = montar(d -> new CargoCadastro(d));
        novoNaTabelaOrdenada(tela, "cargoTable", "newButton");
        // Clicking the other row must not drop the new one, so closing still asks to discard
        // unsaved changes.
        clicarLinha(tela, "cargoTable", 1);
        clicar(tela, "closeButton");
        assertTrue(mensagens.toString(), mensagens.contains("Existem altera\u00e7\u00f5es n\u00e3o salvas. Deseja descart\u00e1-las?"));
    }
}
