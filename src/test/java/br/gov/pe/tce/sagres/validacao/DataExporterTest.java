/*
 * Exports the seeded competence through DataExporter and unpacks the result layer by layer. The
 * password-protected outer zip contains dados.zip, which holds arquivos.zip plus hash.txt, and
 * arquivos.zip holds one XML file per entity. The test checks the hash against the bytes of
 * arquivos.zip, checks the XML content, and checks the per-class summary the exporter keeps.
 */
package br.gov.pe.tce.sagres.validacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.gov.pe.tce.sagres.BaseTeste;
import br.gov.pe.tce.sagres.entity.ClasseExportacao;
import br.gov.pe.tce.sagres.entity.UnidadeGestora;
import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pi.tce.sagres.utils.ZipArchiver;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import javax.persistence.EntityManager;
import javax.swing.JProgressBar;
import net.lingala.zip4j.ZipFile;
import org.junit.After;
import org.junit.Test;

/** Job 3: exportação da competência 01/2011 para <UG>/Exportar/<UG>012011FP.zip. */
public class DataExporterTest {

    @After
    public void fechar() {
        BaseTeste.fecharBaseUG();
    }

    @Test
    public void exportaXmlEHashNoZipComSenha() throws Exception {
        UnidadeGestora ug = BaseTeste.criarBaseUG();
        DadosCompetencia.gravar(ug);
        File exportar = new File(BaseTeste.UG, "Exportar");
        File saida = new File("saida-exportacao");
        // Removing earlier output lets list() show only this run's file and keeps extraction from
        // mixing in old files.
        BaseTeste.apagar(exportar);
        BaseTeste.apagar(saida);
        exportar.mkdirs();

        EntityManager em = MainFrame.emf.createEntityManager();
        DataExporter exportador = new DataExporter(em, exportar, ug);
        // The progress bar is never shown and only receives progress updates.
        exportador.exportAll(new JProgressBar());
        em.close();

        // só o zip protegido fica na pasta (nenhuma cópia sem senha)
        assertEquals("[201001012011FP.zip]", java.util.Arrays.toString(exportar.list()));
        File fp = new File(exportar, "201001012011FP.zip");
        ZipFile protegido = new ZipFile(fp, "<ZIP_PASSWORD>".toCharArray());
        assertTrue(protegido.isEncrypted());
        // The outer archive holds dados.zip, which is unpacked next into the same folder.
        protegido.extractAll(saida.getPath());
        new ZipArchiver().extract(new File(saida, "dados.zip"), saida.getPath());
        File arquivos = new File(saida, "arquivos.zip");
        // BigInteger(1, …) treats the digest as positive, and %032x pads with leading zeros, so
        // the digest is always 32 lowercase hex digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(arquivos.toPath()))));
        // trim drops any trailing line break written after the hash.
        assertEquals(md5, new String(Files.readAllBytes(new File(saida, "hash.txt").toPath()), StandardCharsets.ISO_8859_1).trim());
        new ZipArchiver().extract(arquivos, saida.getPath());
        String xml = new String(Files.readAllBytes(new File(saida, "FolhaPagamento1.xml").toPath()), StandardCharsets.ISO_8859_1);
        // The XML writes amounts with a dot and two decimals, unlike the Brazilian-formatted
        // summary value checked below.
        assertTrue(xml, xml.contains("<cpf>52998224725</cpf>") && xml.contains("<remuneracaoTotal>2000.00</remuneracaoTotal>"));
        assertTrue(new File(saida, "Servidor1.xml").exists());

        // Keeps the last class named FolhaPagamento. If none exists, folha stays null and the next
        // line fails with a NullPointerException.
        ClasseExportacao folha = null;
        for (ClasseExportacao classe : exportador.getClasses()) {
            folha = classe.getNomeClasse().equals("FolhaPagamento") ? classe : folha;
        }
        assertEquals("OK", folha.getSituacao());
        // Exactly one payroll row was seeded, so one record is read.
        assertEquals(Integer.valueOf(1), folha.getRegistrosLidos());
        assertTrue(folha.getValor(), folha.getValor().contains("2.000,00"));
    }
}
