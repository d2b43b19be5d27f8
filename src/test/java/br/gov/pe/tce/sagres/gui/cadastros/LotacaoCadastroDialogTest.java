/*
 * Checks the Lotação register on a database with one administrative unit. A new code is saved
 * once; the same code entered again is refused with a warning and still leaves one row. After
 * Atualizar, the saved row is removed and the removal saved. The second test seeds one lotação
 * and, with no UG set, checks that a new row in the sorted table is selected and still pending
 * when the screen is closed.
 */
package br.gov.pe.tce.sagres.gui.cadastros;

import static br.gov.pe.tce.sagres.ApoioTela.*;
import static br.gov.pe.tce.sagres.BaseTeste.consultar;
import static br.gov.pe.tce.sagres.gui.cadastros.ApoioCadastro.*;
import static org.junit.Assert.*;

import br.gov.pe.tce.sagres.BaseTeste;
import br.gov.pe.tce.sagres.entity.Lotacao;
import br.gov.pe.tce.sagres.entity.UnidadeGestora;
import br.gov.pe.tce.sagres.entity.UnidadeGestoraAdm;
import br.gov.pe.tce.sagres.gui.MainFrame;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/** Informes > Lotação: Novo, Salvar, código repetido recusado, Remover + Salvar. */
public class LotacaoCadastroDialogTest {

    @After
    public void fim() {
        BaseTeste.fecharBaseUG();
    }

    @Test(timeout = 120000)
    public void cadastraRecusaRepetidoERemove() throws Exception {
        UnidadeGestora ug = BaseTeste.criarBaseUG();
        UnidadeGestoraAdm adm = BaseTeste.novaUGAdm(ug);
        adm.setStatus("A");
        BaseTeste.persistir(adm);
        iniciar();

        LotacaoCadastroDialog tela = montar(d -> new LotacaoCadastroDialog(d));
        clicar(tela, "novoButton");
        digitar(tela, "codigoField", "0001");
        digitar(tela, "nomeField", "Gabinete do Prefeito");
        // Index 0 must be the unit persisted above, whose number 201011 the count query checks.
        escolher(tela, "unidadeCombo", 0);
        clicar(tela, "salvarButton");
        // The success text is read from the screen's own message field.
        assertEquals("Transa\u00e7\u00e3o conclu\u00edda com sucesso.", ((JTextField) campo(tela, "messageField")).getText());
        // The query also shows that the save set the competence 2011/01 and linked the unit, not
        // only the code.
        assertEquals(1L, consultar("select count(l) from Lotacao l where l.codigo = '0001' and l.anoReferencia = 2011"
                + " and l.mesReferencia = 1 and l.unidadeGestoraAdm.numeroUGAdm = '201011'"));

        clicar(tela, "novoButton");
        digitar(tela, "codigoField", "0001");
        digitar(tela, "nomeField", "Outra");
        escolher(tela, "unidadeCombo", 0);
        clicar(tela, "salvarButton");
        // The refusal arrives as a message, and the database still holds only the first row.
        assertTrue(mensagens.toString(), mensagens.contains("Aten\u00e7\u00e3o! Voc\u00ea n\u00e3o pode repetir o c\u00f3digo da lota\u00e7\u00e3o."));
        assertEquals(1L, consultar("select count(l) from Lotacao l"));

        clicar(tela, "atualizarButton"); // descarta a linha recusada
        // With the refused row discarded, row 0 is the saved lotação.
        clicarLinha(tela, "table", 0);
        clicar(tela, "removerButton");
        clicar(tela, "salvarButton");
        assertEquals(0L, consultar("select count(l) from Lotacao l"));
    }

    @Test(timeout = 120000)
    public void novoNaTabelaOrdenadaSelecionaALotacaoNovaQueSeguePendente() throws Exception {
        UnidadeGestoraAdm adm = BaseTeste.novaUGAdm(BaseTeste.criarBaseUG());
        Lotacao lotacao = new Lotacao(0, (short) 2011, (short) 1, "L1", "Gabinete");
        lotacao.setUnidadeGestoraAdm(adm);
        BaseTeste.persistir(adm, lotacao);
        iniciar();
        mensagens.clear();
        MainFrame.unidadeGestora = null; // a tela também abre sem UG (competência 0)
        LotacaoCadastroDialog tela = montar(d -> new LotacaoCadastroDialog(d));
        novoNaTabelaOrdenada(tela, "table", "novoButton");
        // Clicking another row must leave the new one pending, so Fechar still asks to discard
        // changes.
        clicarLinha(tela, "table", 1);
        clicar(tela, "fecharButton");
        assertTrue(mensagens.toString(), mensagens.contains("Existem altera\u00e7\u00f5es n\u00e3o salvas. Deseja descart\u00e1-las?"));
    }
}
