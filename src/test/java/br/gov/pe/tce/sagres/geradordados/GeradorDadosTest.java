/*
 * Runs the GeradorDados screen end to end. The test builds the UG base, turns on the automatic
 * message responder, opens the screen on the Swing thread, and presses its buttons by label. Each
 * result is checked by the last message answered and by reading the written files back with Java
 * serialization. configDB.dat is written in the working directory and ExportacaoDados.zip in
 * saida-gerador. fecharJanelas after the test closes the windows and clears the collected
 * messages.
 */
package br.gov.pe.tce.sagres.geradordados;

import static br.gov.pe.tce.sagres.ApoioTela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.pe.tce.sagres.BaseTeste;
import br.gov.pe.tce.sagres.entity.CodigoUGestoraAdm;
import br.gov.pe.tce.sagres.entity.ConfigDB;
import br.gov.pi.tce.sagres.utils.ZipArchiver;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import org.junit.After;
import org.junit.Test;

/** Job 4: a tela do GeradorDados gera o configDB.dat e o ExportacaoDados.zip de uma base Derby. */
public class GeradorDadosTest {

    private GeradorDados tela;

    @After
    public void fechar() throws Exception {
        fecharJanelas();
    }

    @Test
    public void geraConfigDBEArquivosDeDados() throws Exception {
        BaseTeste.criarBaseUG();
        // The base is left on disk but shut down, so the screen opens it through its own
        // connection.
        BaseTeste.fecharBaseUG();
        File saida = new File("saida-gerador").getAbsoluteFile();
        saida.mkdirs();
        // Removes the zip from an earlier run, so the later checks only see this run's output.
        new File(saida, "ExportacaoDados.zip").delete();
        // Started before any click: a click that opens a modal message would otherwise keep
        // invokeAndWait in clicarRotulo from returning.
        responderMensagens();
        naTela(() -> {
            tela = new GeradorDados();
            tela.setVisible(true);
        });

        // configDB.dat que não se grava (há uma pasta com esse nome): erro, não sucesso
        File pasta = new File("configDB.dat");
        pasta.delete();
        // A folder with the file's name makes the write fail.
        pasta.mkdir();
        clicarRotulo(tela.getContentPane(), "Gerar");
        // Messages pile up during the test, so only the ending of the text is checked.
        assertTrue(textoMensagens(), textoMensagens().endsWith("Não foi possível criar o arquivo configDB.dat. Verifique a exceção gerada no Log do Sistema."));
        // Removes the folder so the next Gerar can write the file.
        pasta.delete();

        // Configuração DB: opção servidor, depois Derby (a que fica no arquivo)
        escolher(tela, "databaseTypeComboBox", 1);
        clicarRotulo(tela.getContentPane(), "Gerar");
        assertFalse(lerConfigDB().isBancoEmbutido());
        // The last Gerar decides what is left in the file, so Derby is written last.
        escolher(tela, "databaseTypeComboBox", 0);
        clicarRotulo(tela.getContentPane(), "Gerar");
        ConfigDB config = lerConfigDB();
        assertTrue(config.isBancoEmbutido());
        // a base de login abre com os parâmetros gravados, como o LoginFrame a abre
        EntityManagerFactory login = Persistence.createEntityManagerFactory("startSagresPU", config.getParametrosBancoPrincipal());
        // A count of 0 shows the login base opens with the saved parameters and holds no users.
        assertEquals(0L, login.createEntityManager().createQuery("select count(*) from Usuario").getSingleResult());
        login.close();

        // Gerar Dados: uma tabela, depois "Todos"; primeiro de uma base que não abre, depois da base da UG
        preencher(tela, "addressTextField", saida.getPath());
        escolher(tela, "tableComboBox", 3);
        clicarRotulo(tela.getContentPane(), "Adicionar");
        escolher(tela, "tableComboBox", 0);
        clicarRotulo(tela.getContentPane(), "Adicionar");
        // Points to a path with no base, so generation must report failure.
        preencher(tela, "urlTextField", new File(saida, "semBase").getPath());
        clicarRotulo(tela.getContentPane(), "Gerar Arquivos");
        assertTrue(textoMensagens(), textoMensagens().endsWith("Não foi possível criar o arquivo com os dados. Verifique a exceção gerada no Log do Sistema."));
        // A relative path resolved from the working directory, the same base that BaseTeste.URL
        // names.
        preencher(tela, "urlTextField", BaseTeste.UG + "/Banco/" + BaseTeste.UG);
        clicarRotulo(tela.getContentPane(), "Gerar Arquivos");
        assertTrue(textoMensagens(), textoMensagens().endsWith("Arquivo gerado com sucesso!"));

        File zip = new File(saida, "ExportacaoDados.zip");
        try (ZipFile arquivo = new ZipFile(zip)) {
            // The archive must hold exactly 23 entries.
            assertEquals(23, arquivo.size());
        }
        // The .dat files exist only inside the archive, not loose in the output folder.
        assertFalse(new File(saida, "TipoFolha.dat").exists());
        new ZipArchiver().extract(zip, saida.getPath() + File.separator);
        assertEquals(5, lerObjetos(new File(saida, "TipoFolha.dat")).size());
        // relações gravadas carregadas: a UG administrativa traz a UG e o tipo de administração
        CodigoUGestoraAdm adm = (CodigoUGestoraAdm) lerObjetos(new File(saida, "CodigoUGestoraAdm.dat")).get(0);
        assertEquals("Administração Direta", adm.getCodigoUnidadeGestora().getTipoAdministracao().getDescricao());
    }

    private static ConfigDB lerConfigDB() throws Exception {
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream("configDB.dat"))) {
            return (ConfigDB) ois.readObject();
        }
    }

    /**
     * Each .dat file is a run of serialized objects with no count, so reading stops at
     * EOFException. An empty file also ends there, giving an empty list.
     */
    private static List<Object> lerObjetos(File arquivo) throws Exception {
        List<Object> objetos = new ArrayList<Object>();
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(arquivo))) {
            while (true) {
                objetos.add(ois.readObject());
            }
        } catch (EOFException fim) {
            return objetos;
        }
    }
}
