/*
 * Opens reports from the main window's Relatórios menu on a base set up by Tela.preparar, which
 * also sets the database user and copies the report templates; Tela.encerrar closes the windows
 * and the base after each test. One test only checks that the internal-tables report reaches a
 * viewer. The other persists one payroll row for 01/2011 and previews it, checking that the
 * servant's full matrícula is a text element on page one. It then closes the viewer and runs the
 * report again with another value, expecting the no-data message.
 */
package br.gov.pe.tce.sagres.gui.reports;

import static br.gov.pe.tce.sagres.ApoioTela.*;
import static br.gov.pe.tce.sagres.BaseTeste.*;
import static br.gov.pe.tce.sagres.gui.backup.Tela.*;
import static org.junit.Assert.*;

import br.gov.pe.tce.sagres.entity.Cargo;
import br.gov.pe.tce.sagres.entity.FolhaPagamento;
import br.gov.pe.tce.sagres.entity.Servidor;
import br.gov.pe.tce.sagres.entity.TipoFolha;
import br.gov.pe.tce.sagres.entity.TipoFonteRecurso;
import br.gov.pe.tce.sagres.entity.UnidadeGestora;
import br.gov.pe.tce.sagres.gui.MainFrame;

import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.swing.JTextField;

import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.view.JasperViewer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Menu Relatórios: itens clicados na janela principal, sobre a base da UG 201001 (competência 01/2011). */
public class RelatoriosMenuTest {

    private UnidadeGestora ug;
    private MainFrame principal;

    @Before
    public void criarBase() throws Exception {
        ug = preparar();
        // Each test gets a new MainFrame over the freshly prepared UG.
        principal = new MainFrame(MainFrame.emf, ug, "teste");
    }

    @After
    public void fechar() throws Exception {
        encerrar();
    }

    @Test(timeout = 120000)
    public void tabelasInternasMostraORelatorio() throws Exception {
        clicar(principal, "itemTabelasInternas");
        afirmar(visualizadorAbriu());
    }

    @Test(timeout = 120000)
    public void folhaDePagamentoDeUmMesComEOutroSemRegistros() throws Exception {
        // Used only to load the payroll and funding types with numero 1; it is closed before the
        // rows are persisted.
        EntityManager em = MainFrame.emf.createEntityManager();
        Cargo cargo = novoCargo();
        Servidor servidor = novoServidor(ug);
        FolhaPagamento folha = new FolhaPagamento();
        folha.setServidor(servidor);
        folha.setCargo(cargo);
        folha.setUnidadeGestora(ug);
        folha.setTipoFolha((TipoFolha) em.createQuery("From TipoFolha where numero = 1").getSingleResult());
        folha.setFonteRecurso((TipoFonteRecurso) em.createQuery("From TipoFonteRecurso where numero = 1").getSingleResult());
        em.close();
        folha.setAnoFolha(2011);
        folha.setMesFolha(1);
        folha.setCargaHoraria(40);
        folha.setRemuneracaoTotal(new BigDecimal("2000.00"));
        folha.setRemuneracaoLiquida(new BigDecimal("1500.50"));
        folha.setAnoReferencia((short) 2011);
        folha.setMesReferencia((short) 1);
        persistir(cargo, servidor, folha);

        clicar(principal, "itemFolhaRelatorio");
        // Read through the dialog's static instance field, which must be set once the menu item
        // has been clicked.
        PayrollReportDialog tela = PayrollReportDialog.payrollReportInstance;
        assertNotNull(tela);
        clicarRotulo(tela, "Visualizar");
        // 600 tenths of a second: waits up to 60 s for a showing JasperViewer and gives null if
        // none appears.
        JasperViewer visualizador = visualizador(600);
        afirmar(visualizador != null);
        // a matrícula de 15 dígitos sai inteira na sua coluna
        assertTrue(impresso(visualizador).getPages().get(0).getElements().stream().anyMatch(e -> e instanceof JRPrintText
                && servidor.getMatricula().equals(((JRPrintText) e).getFullText())));
        naTela(visualizador::dispose);
        // The first text field found gets 2. The only payroll row is for month 1, so the report
        // must find no data.
        naTela(() -> procurar(tela, JTextField.class).setText("2"));
        clicarRotulo(tela, "Visualizar");
        assertTrue(esperar(() -> textoMensagens().contains("Não há dados para exibir no relatório.")));
    }
}
