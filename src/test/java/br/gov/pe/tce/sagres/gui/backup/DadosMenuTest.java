/*
 * Exercises each item of the Data menu on a fresh database for the test UG. Setup builds the base,
 * empties the Import, Export and Backup folders and stores an administrative UG; teardown closes
 * the base. Screens open in a JDialog the way the main window opens them, through mostrar, or
 * through the real menu with abrirModal when the dialog is modal. A replaced RepaintManager
 * records each component repainted off the Swing event thread; tests of background work clear that
 * record before acting and expect it empty afterwards.
 */
package br.gov.pe.tce.sagres.gui.backup;

import static br.gov.pe.tce.sagres.ApoioTela.*;
import static br.gov.pe.tce.sagres.BaseTeste.*;
import static br.gov.pe.tce.sagres.gui.backup.Tela.*;
import static org.junit.Assert.*;

import br.gov.pe.tce.sagres.BaseTeste;
import br.gov.pe.tce.sagres.entity.Cargo;
import br.gov.pe.tce.sagres.entity.Lotacao;
import br.gov.pe.tce.sagres.entity.TipoVinculo;
import br.gov.pe.tce.sagres.entity.UnidadeGestora;
import br.gov.pe.tce.sagres.entity.UnidadeGestoraAdm;
import br.gov.pe.tce.sagres.gui.MainFrame;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.zip.ZipFile;

import javax.persistence.EntityManager;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Menu Dados: cada item aberto como a janela principal o abre, sobre a base da UG 201001 (competência 01/2011). */
public class DadosMenuTest {

    /**
     * Test UG returned by preparar; the main window and the administrative UG are built on it.
     */
    private UnidadeGestora ug;
    /**
     * Administrative UG that the lotações built by lotacao point to.
     */
    private UnidadeGestoraAdm adm;
    /** Componentes (fora as barras de progresso) alterados fora da thread do Swing. */
    private static final List<String> foraDaTela = Collections.synchronizedList(new ArrayList<String>());

    static {
        // Installed once, when the class loads, for the whole JVM; every repaint request passes
        // through addDirtyRegion, so one made off the event thread is recorded by the component's
        // simple class name.
        RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                // Progress bars are left out of the record.
                if (!SwingUtilities.isEventDispatchThread() && !(c instanceof JProgressBar)) {
                    foraDaTela.add(c.getClass().getSimpleName());
                }
                // Always delegates, so painting itself works as before.
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
    }

    @Before
    public void criarBase() throws Exception {
        ug = preparar();
        // mkdirs makes sure each folder exists, so listFiles never returns null; emptying them
        // means file checks, such as the single zip expected in Backup, see only this test's
        // files.
        for (String pasta : new String[]{"Importar", "Exportar", "Backup"}) {
            File dir = new File(BaseTeste.UG, pasta);
            dir.mkdirs();
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
        adm = novaUGAdm(ug);
        // The administrative UG is stored before any lotação that refers to it.
        persistir(adm);
    }

    @After
    public void fechar() throws Exception {
        encerrar();
    }

    @Test(timeout = 180000)
    public void lerArquivosImportaEIncorpora() throws Exception {
        escreverArquivos("Secretaria de Educação");
        ImportacaoDialog tela = mostrar(d -> new ImportacaoDialog(d));
        // Cleared only after the dialog is open, so only changes made during the import count.
        foraDaTela.clear();
        clicarRotulo(tela, "Importar Dados");
        // a importação termina (barra em "Concluído!") antes de incorporar
        afirmar(esperar(() -> botao(tela, "Incorporar").isEnabled()
                && String.valueOf(((JProgressBar) campo(tela, "barraProgresso")).getString()).startsWith("Concluído")));
        clicarRotulo(tela, "Incorporar");
        afirmar(esperar(() -> textoMensagens().contains("Importação concluída com sucesso.")));
        // a leitura e o processo pós incorporação alteram a tela só na thread do Swing
        assertTrue(esperar(() -> !botao(tela, "Importar Dados").isEnabled()));
        // An empty list, printed as "[]", means no component outside a progress bar was repainted
        // off the event thread.
        assertEquals("[]", String.valueOf(foraDaTela));
        assertEquals(1L, contar("FolhaPagamento"));
        assertEquals(1L, contar("HistoricoFuncional"));
        opcao = 1; // "Histórico"
        clicarRotulo(tela, "Imprimir");
        assertTrue(visualizadorAbriu());
        opcao = -1; // pergunta "o que imprimir?" fechada no X: nada é impresso
        clicarRotulo(tela, "Imprimir");
        assertFalse(visualizadorAbriu(30));
    }

    @Test(timeout = 180000)
    public void lerArquivoComLinhaInvalidaMostraAInconsistenciaENaoIncorpora() throws Exception {
        escreverArquivos(""); // lotação sem nome
        ImportacaoDialog tela = mostrar(d -> new ImportacaoDialog(d));
        clicarRotulo(tela, "Importar Dados");
        // The inconsistency list fills in asynchronously, so the test waits for the first entry.
        JList inconsistencias = campo(tela, "listaInconsistencias");
        assertTrue(esperar(() -> inconsistencias.getModel().getSize() > 0));
        assertTrue(String.valueOf(inconsistencias.getModel().getElementAt(0)).contains("nome da lotação"));
        assertFalse(botao(tela, "Incorporar").isEnabled());
        // A rejected import must leave no Lotacao row behind.
        assertEquals(0L, contar("Lotacao"));
    }

    @Test(timeout = 180000)
    public void gerarInformacoesEConcluirAvancaACompetencia() throws Exception {
        // A real main window is passed so that concluding the export can advance its competence
        // field from 1/2011 to 2/2011.
        MainFrame principal = new MainFrame(MainFrame.emf, ug, "teste");
        ExportacaoDadosDialog tela = mostrar(d -> new ExportacaoDadosDialog(d, principal));
        foraDaTela.clear();
        clicarRotulo(tela, "Gerar Informações");
        assertTrue(esperar(() -> textoMensagens().contains("Dados gerados com sucesso")));
        // The export file is named from the UG code, month and year 012011 and FP.zip, e.g.
        // 201001012011FP.zip.
        assertTrue(new File(BaseTeste.UG + "/Exportar/" + BaseTeste.UG + "012011FP.zip").isFile());
        // "Imprimir" só é habilitado pela geração depois da mensagem
        assertTrue(esperar(() -> botao(tela, "Imprimir").isEnabled()));
        assertEquals("[]", String.valueOf(foraDaTela));
        clicarRotulo(tela, "Imprimir");
        assertTrue(visualizadorAbriu());
        clicarRotulo(tela, "Concluir Exportação");
        afirmar(esperar(() -> textoMensagens().contains("Exportação concluída com sucesso!")));
        assertEquals("2/2011", principal.getCampoCompetencia().getText());
        // Each class marked for export ('S') must end up with one Cvd row for month 1.
        assertEquals(contar("ClasseExportacao where indicadorExportacao = 'S'"), contar("Cvd where mesReferencia = 1"));
        clicarRotulo(tela, "CVD");
        assertTrue(visualizadorAbriu());
    }

    @Test(timeout = 180000)
    public void validarListaAsInconsistenciasEOTotal() throws Exception {
        // A single cargo lacking its base pay gives exactly one inconsistency.
        cargoSemVencimento();
        // diálogo modal, aberto pelo menu da janela principal como no programa
        ValidationDialog tela = abrirModal(new MainFrame(MainFrame.emf, ug, "teste"), "itemValidarDados", ValidationDialog.class);
        clicarRotulo(tela, "Validar");
        assertTrue(textoMensagens().contains("Foram identificadas inconsistências"));
        // uma mensagem; as linhas em branco entre os grupos não contam
        assertEquals("Total de Inconsistências: 1", procurar(tela, JLabel.class).getText());
        clicarRotulo(tela, "Imprimir");
        // o visualizador atende com o diálogo ainda aberto
        assertTrue(zoomAtende(visualizador(600)));
    }

    @Test(timeout = 180000)
    public void revalidarSemInconsistenciasZeraOTotal() throws Exception {
        Cargo cargo = cargoSemVencimento();
        ValidationDialog tela = mostrar(d -> new ValidationDialog(d));
        clicarRotulo(tela, "Validar");
        // The fix is merged and committed through a separate EntityManager, so the second
        // validation reads the corrected row from the database.
        cargo.setVencimentoBase(new BigDecimal("1000.00"));
        EntityManager em = MainFrame.emf.createEntityManager();
        em.getTransaction().begin();
        em.merge(cargo);
        em.getTransaction().commit();
        em.close();
        clicarRotulo(tela, "Validar");
        assertTrue(textoMensagens().contains("A base de dados foi validada com sucesso."));
        assertEquals("Total de Inconsistências: 0", procurar(tela, JLabel.class).getText());
    }

    @Test(timeout = 180000)
    public void gerarInformacoesComInconsistenciasNaoGeraOArquivo() throws Exception {
        cargoSemVencimento();
        // The test never concludes the export, so no main window is passed.
        ExportacaoDadosDialog tela = mostrar(d -> new ExportacaoDadosDialog(d, null));
        foraDaTela.clear();
        clicarRotulo(tela, "Gerar Informações");
        assertTrue(esperar(() -> textoMensagens().contains("Foram identificadas inconsistências")));
        assertTrue(esperar(() -> botao(tela, "Imprimir").isEnabled()));
        assertEquals("[]", String.valueOf(foraDaTela));
        // With inconsistencies no zip is written and concluding stays disabled.
        assertFalse(new File(BaseTeste.UG + "/Exportar/" + BaseTeste.UG + "012011FP.zip").exists());
        assertFalse(botao(tela, "Concluir Exportação").isEnabled());
    }

    @Test(timeout = 180000)
    public void tratamentoDeDadosExcluiSoACompetenciaAtual() throws Exception {
        // One lotação in the current competence 1/2011 and one in 12/2010; only the first must be
        // deleted.
        persistir(lotacao("LOT00001", 1, 2011), lotacao("LOT00002", 12, 2010));
        clicarRotulo(mostrar(d -> new DataTreatmentDialog(d, null)), "Iniciar");
        afirmar(textoMensagens().contains("1 registro(s) da competência 1/2011 excluído(s)"));
        assertEquals(0L, contar("Lotacao where mesReferencia = 1"));
        assertEquals(1L, contar("Lotacao where mesReferencia = 12"));
    }

    @Test(timeout = 180000)
    public void backupGravaZipDaBase() throws Exception {
        clicarRotulo(mostrar(d -> new BackupDialog(d)), "Iniciar");
        assertTrue(textoMensagens().contains("O Backup foi concluído"));
        File[] zips = new File(BaseTeste.UG, "Backup").listFiles();
        // Setup emptied the folder, so exactly one zip is expected, holding the base's
        // service.properties under a folder named after the UG.
        assertEquals(1, zips.length);
        try (ZipFile zip = new ZipFile(zips[0])) {
            assertNotNull(zip.getEntry(BaseTeste.UG + "/service.properties"));
        }
    }

    @Test(timeout = 180000)
    public void backupSemAPastaInformaOErro() throws Exception {
        // File.delete removes a directory only when it is empty, and setup emptied it, so the
        // backup finds no folder to write to.
        new File(BaseTeste.UG, "Backup").delete();
        clicarRotulo(mostrar(d -> new BackupDialog(d)), "Iniciar");
        assertEquals("Não foi possível concluir o Backup.", textoMensagens());
    }

    @Test(timeout = 180000)
    public void manutencaoCompactaAsTabelas() throws Exception {
        clicarRotulo(mostrar(d -> new DatabaseMaintenanceDialog(d)), "Iniciar");
        // The message is matched literally, including its double exclamation mark.
        assertTrue(textoMensagens().contains("O Processo de Manutenção foi concluído!!"));
    }

    /** Cargo da competência cujo vínculo (1) exige vencimento base, que falta. */
    private Cargo cargoSemVencimento() {
        // Tipo de vínculo number 1 is read from the base preparar loaded; the cargo is returned so
        // a test can later give it a base pay.
        Cargo cargo = novoCargo();
        EntityManager em = MainFrame.emf.createEntityManager();
        cargo.setTipoVinculo((TipoVinculo) em.createQuery("From TipoVinculo where numero = 1").getSingleResult());
        em.close();
        persistir(cargo);
        return cargo;
    }

    /** Cargo e servidor cadastrados, e os três arquivos intermediários de 01/2011 em UG/Importar. */
    private void escreverArquivos(String nomeLotacao) throws Exception {
        // The cargo and servidor that the records refer to are stored before the files are
        // written.
        persistir(novoCargo(), novoServidor(ug));
        File importar = new File(BaseTeste.UG, "Importar");
        // Each file name starts with the UG code plus 012011, e.g. 201001012011lotacao.txt.
        String prefixo = BaseTeste.UG + "012011";
        // The name is left-justified in 50 characters, so an empty name gives a field of 50
        // blanks, which the import must report.
        escrever(new File(importar, prefixo + "lotacao.txt"), "201001LOT00001" + String.format("%-50s", nomeLotacao) + "201011");
        escrever(new File(importar, prefixo + "historicofuncional.txt"), "201001000000000000123529982247250000000101150120111" + "1LOT00001 ");
        // The three amounts are in the Brazilian format with a decimal comma, each right-justified
        // in 16 characters.
        escrever(new File(importar, prefixo + "folhapagamento.txt"), "201001000000000000123000000015299822472501201111"
                + String.format("%16s%16s%16s", "1.234,56", "2.000,00", "1.500,50") + "040");
    }

    /** Abre a tela no seu JDialog como a janela principal a abre (MainFrame.showDialog). */
    private static <T extends JPanel> T mostrar(Function<JDialog, T> construtor) {
        // The dialog is built first because each screen's constructor takes it; showDialog then
        // shows the screen in it the way MainFrame does.
        JDialog dialog = new JDialog();
        T tela = construtor.apply(dialog);
        MainFrame.showDialog(tela, dialog, MainFrame.class);
        return tela;
    }

    private Lotacao lotacao(String codigo, int mes, int ano) {
        Lotacao lotacao = new Lotacao();
        lotacao.setCodigo(codigo);
        lotacao.setNomeclatura("Secretaria " + codigo);
        lotacao.setUnidadeGestoraAdm(adm);
        lotacao.setMesReferencia((short) mes);
        lotacao.setAnoReferencia((short) ano);
        return lotacao;
    }

    private static void escrever(File arquivo, String conteudo) throws Exception {
        // ISO-8859-1 writes each character, accented ones such as in "Educação" included, as a
        // single byte, which keeps the fixed-width fields at their lengths.
        Files.write(arquivo.toPath(), conteudo.getBytes(StandardCharsets.ISO_8859_1));
    }
}
