/*
 * Walks the servant panel and its child screens on a seeded base. CadServidor creates a servant
 * and the panel lists it; then CadDependente, CadHistoricoPessoal and CadHistoricoFuncional each
 * save one record for that servant, each checked by a JPQL count. A second panel then selects the
 * servant without the mouse, and each Editar link must open its screen, counted in reabertas. The
 * other test forces a database error on save and expects the error text, then an unsaved-changes
 * prompt on close. Every child screen receives the panel and the servant it lists.
 */
package br.gov.pe.tce.sagres.gui.cadastros;

import static br.gov.pe.tce.sagres.ApoioTela.*;
import static br.gov.pe.tce.sagres.BaseTeste.consultar;
import static br.gov.pe.tce.sagres.gui.cadastros.ApoioCadastro.*;
import static org.junit.Assert.*;

import br.gov.pe.tce.sagres.BaseTeste;
import br.gov.pe.tce.sagres.entity.CodigoUF;
import br.gov.pe.tce.sagres.entity.Lotacao;
import br.gov.pe.tce.sagres.entity.Servidor;
import br.gov.pe.tce.sagres.entity.TipoSituacaoFuncional;
import br.gov.pe.tce.sagres.entity.UnidadeGestora;
import br.gov.pe.tce.sagres.entity.UnidadeGestoraAdm;
import br.gov.pe.tce.sagres.gui.MainFrame;

import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXDatePicker;
import org.junit.After;
import org.junit.Test;

/** Informes > Servidor / Pensionista: Novo no CadServidor, Salvar, listado no painel; dependente e históricos pelas telas filhas. */
public class ServidorPanelTest {

    @After
    public void fim() {
        BaseTeste.fecharBaseUG();
    }

    @Test(timeout = 120000)
    public void cadastraServidorDependenteEHistoricos() throws Exception {
        UnidadeGestora ug = BaseTeste.criarBaseUG();
        UnidadeGestoraAdm adm = BaseTeste.novaUGAdm(ug);
        Lotacao lotacao = new Lotacao(0, (short) 2011, (short) 1, "L1", "Gabinete");
        lotacao.setUnidadeGestoraAdm(adm);
        BaseTeste.persistir(adm, lotacao, BaseTeste.novoCargo()); // cargo e lotação do histórico funcional
        iniciar();
        ServidorPanel painel = montar(d -> new ServidorPanel(d));
        assertFalse(((JTable) campo(painel, "dependentesTable")).isEnabled()); // nenhum servidor selecionado

        // The second argument is null for a new servant; the failure test passes an existing one
        // to edit.
        CadServidor cad = montar(d -> new CadServidor(d, null, painel));
        clicar(cad, "novoButton");
        digitar(cad, "nomeField", "Maria da Silva");
        digitar(cad, "matriculaField", "000123");
        digitar(cad, "cpfField", "52998224725");
        // Index 1 of the sex combo must be stored as 'F', as the count query below requires.
        escolher(cad, "sexoComboBox", 1);
        escolher(cad, "ufComboBox", 0);
        escolher(cad, "situacaoComboBox", 0);
        // The deprecated Date constructor adds 1900 to the year and counts months from zero: (80,
        // 4, 17) gives 17 May 1980.
        data(cad, "dataNascimentoPicker", new Date(80, 4, 17));
        clicar(cad, "saveButton");
        assertEquals(mensagens.toString(), "Transa\u00e7\u00e3o conclu\u00edda com sucesso.", ((JTextField) campo(cad, "mensagemField")).getText());
        clicar(cad, "closeButton");
        // The form fills in neither the reference year nor the UG, so the save must take both from
        // the open base.
        assertEquals(1L, consultar("select count(s) from Servidor s where s.cpf = '52998224725' and s.sexo = 'F'"
                + " and s.anoReferencia = 2011 and s.unidadeGestora.codigoUG = '201001' and s.uf is not null"));

        JTable servidores = campo(painel, "servidorTable");
        assertEquals(1, servidores.getRowCount());
        clicarLinha(painel, "servidorTable", 0);
        // Read from the panel's servidores field, so the child screens get the same Servidor
        // object the panel lists.
        List<Servidor> lista = campo(painel, "servidores");
        CadDependente dep = montar(d -> new CadDependente(d, null, painel, lista.get(0)));
        digitar(dep, "nomeField", "Ana da Silva");
        // (105, 0, 10) gives 10 January 2005; the inclusion date below, (110, 11, 1), gives 1
        // December 2010.
        data(dep, "nascimentoPicker", new Date(105, 0, 10));
        data(dep, "inclusaoPicker", new Date(110, 11, 1));
        escolher(dep, "parentescoComboBox", 0);
        clicar(dep, "saveButton");
        assertEquals(mensagens.toString(), "Transa\u00e7\u00e3o conclu\u00edda com sucesso.", ((JTextField) campo(dep, "mensagemField")).getText());
        clicar(dep, "closeButton");
        assertEquals(1L, consultar("select count(d) from Dependente d where d.servidor.matricula = '000123'"
                + " and d.nome = 'Ana da Silva' and d.anoReferencia = 2011 and d.relacaoParentesco is not null"));

        CadHistoricoPessoal pessoal = montar(d -> new CadHistoricoPessoal(d, null, painel, lista.get(0)));
        data(pessoal, "alteracaoPicker", new Date(110, 11, 1));
        escolher(pessoal, "escolaridadeComboBox", 0);
        digitar(pessoal, "municipioField", "Recife");
        clicar(pessoal, "saveButton");
        clicar(pessoal, "closeButton");
        CadHistoricoFuncional funcional = montar(d -> new CadHistoricoFuncional(d, null, painel, lista.get(0)));
        data(funcional, "alteracaoPicker", new Date(110, 11, 1));
        // The cargo and lotação combos have entries only because of the rows persisted at the
        // start of the test.
        for (String combo : new String[] { "atoComboBox", "cargoComboBox", "lotacaoComboBox", "previdenciaComboBox", "trabalhoComboBox" }) {
            escolher(funcional, combo, 0);
        }
        clicar(funcional, "saveButton");
        clicar(funcional, "closeButton");
        // Neither the month nor the UG is typed in these screens, so both queries check values the
        // save supplied.
        assertEquals(mensagens.toString(), 1L, consultar("select count(h) from HistoricoPessoal h where h.municipio = 'Recife' and h.mesReferencia = 1"));
        assertEquals(mensagens.toString(), 1L, consultar("select count(h) from HistoricoFuncional h where h.servidor.matricula = '000123'"
                + " and h.lotacao.codigo = 'L1' and h.unidadeGestora.codigoUG = '201001'"));

        // Clicked again so the child tables show the records saved since, one row each.
        clicarLinha(painel, "servidorTable", 0);
        assertEquals(1, ((JTable) campo(painel, "dependentesTable")).getRowCount());
        assertEquals(1, ((JTable) campo(painel, "historicoPessoalTable")).getRowCount());
        assertEquals(1, ((JTable) campo(painel, "historicoFuncionalTable")).getRowCount());

        // servidor escolhido sem o mouse (teclado): o Editar de cada registro abre a tela; clique fora das linhas não falha
        ServidorPanel outro = montar(d -> new ServidorPanel(d));
        JTable tabela = campo(outro, "servidorTable");
        naTela(() -> tabela.dispatchEvent(new MouseEvent(tabela, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 200, 1, false)));
        // setRowSelectionInterval fires no mouse event, so the panel must follow the selection by
        // itself for the Editar links below to work.
        naTela(() -> tabela.setRowSelectionInterval(0, 0));
        JTable funcionais = campo(outro, "historicoFuncionalTable");
        for (int coluna = 0; coluna < funcionais.getColumnCount(); coluna++) {
            assertFalse(funcionais.isCellEditable(0, coluna)); // o histórico funcional só se altera pela sua tela
        }
        // Each Editar opens a screen that the iniciar handler disposes and adds to reabertas, so
        // three links give antes + 3.
        int antes = reabertas.size();
        String[][] editar = { { "dependentesTable", "editDependenteLink" }, { "historicoPessoalTable", "editHistoricoPessoalLink" },
            { "historicoFuncionalTable", "editHistoricoFuncionalLink" } };
        for (String[] registro : editar) {
            JTable registros = campo(outro, registro[0]);
            // Row 0 of each child table is the record saved earlier in this test.
            naTela(() -> registros.setRowSelectionInterval(0, 0));
            clicar(outro, registro[1]);
        }
        assertEquals(mensagens.toString(), antes + 3, reabertas.size());
    }

    @Test(timeout = 120000)
    public void falhaAoGravarOServidorAvisaEMantemAAlteracaoPendente() throws Exception {
        Servidor servidor = BaseTeste.novoServidor(BaseTeste.criarBaseUG());
        // Sex, UF and situation are set from rows with id 1 before persisting, so the screen opens
        // on a stored servant with these already filled.
        servidor.setSexo("F");
        servidor.setUf((CodigoUF) consultar("select u from CodigoUF u where u.id = 1"));
        servidor.setSituacaoFuncional((TipoSituacaoFuncional) consultar("select t from TipoSituacaoFuncional t where t.id = 1"));
        BaseTeste.persistir(servidor);
        iniciar();
        mensagens.clear();
        MainFrame.unidadeGestora = null; // as telas também abrem sem UG (competência 0)
        ServidorPanel painel = montar(d -> new ServidorPanel(d));
        // A dependent screen for the same servant is built and left open; its result is not used.
        montar(d -> new CadDependente(d, null, painel, servidor));
        CadServidor cad = montar(d -> new CadServidor(d, servidor, painel));
        digitar(cad, "rgField", "1234567890123456789012345"); // a coluna tem 20 posições: o banco recusa a alteração
        clicar(cad, "saveButton");
        assertEquals("N\u00e3o foi poss\u00edvel efetivar opera\u00e7\u00e3o.", ((JTextField) campo(cad, "mensagemField")).getText());
        clicar(cad, "closeButton"); // a transação foi reaberta: Fechar desfaz sem erro, depois do aviso
        assertTrue(mensagens.toString(), mensagens.contains("Existem altera\u00e7\u00f5es n\u00e3o salvas. Deseja descart\u00e1-las?"));
    }

    /**
     * Sets the picker's date directly on the Swing thread, without typing in its editor.
     */
    private static void data(Object tela, String seletor, Date data) throws Exception {
        JXDatePicker picker = campo(tela, seletor);
        naTela(() -> picker.setDate(data));
    }
}
