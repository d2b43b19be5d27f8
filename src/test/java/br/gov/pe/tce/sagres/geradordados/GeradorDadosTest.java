package br.gov.pe.tce.sagres.geradordados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.pe.tce.sagres.BaseTeste;
import br.gov.pe.tce.sagres.entity.CodigoUGestoraAdm;
import br.gov.pe.tce.sagres.entity.ConfigDB;
import br.gov.pe.tce.sagres.gui.backup.Tela;
import br.gov.pi.tce.sagres.utils.ZipArchiver;

import java.awt.Component;
import java.awt.Container;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Test;

/** Job 4: a tela do GeradorDados gera o configDB.dat e o ExportacaoDados.zip de uma base Derby. */
public class GeradorDadosTest {

    private GeradorDados tela;

    @After
    public void fechar() throws Exception {
        Tela.fecharJanelas();
    }

    @Test
    public void geraConfigDBEArquivosDeDados() throws Exception {
        BaseTeste.criarBaseUG();
        BaseTeste.fecharBaseUG();
        File saida = new File("saida-gerador").getAbsoluteFile();
        saida.mkdirs();
        new File(saida, "ExportacaoDados.zip").delete();
        Tela.responderMensagens();
        SwingUtilities.invokeAndWait(() -> {
            tela = new GeradorDados();
            tela.setVisible(true);
        });

        // Configuração DB: opção servidor, depois Derby (a que fica no arquivo)
        selecionar("databaseTypeComboBox", 1);
        clicar("Gerar");
        assertFalse(lerConfigDB().isBancoEmbutido());
        selecionar("databaseTypeComboBox", 0);
        clicar("Gerar");
        ConfigDB config = lerConfigDB();
        assertTrue(config.isBancoEmbutido());
        // a base de login abre com os parâmetros gravados, como o LoginFrame a abre
        EntityManagerFactory login = Persistence.createEntityManagerFactory("startSagresPU", config.getParametrosBancoPrincipal());
        assertEquals(0L, login.createEntityManager().createQuery("select count(*) from Usuario").getSingleResult());
        login.close();

        // Gerar Dados: uma tabela, depois "Todos"
        SwingUtilities.invokeAndWait(() -> {
            campo("urlTextField", JTextField.class).setText(BaseTeste.UG + "/Banco/" + BaseTeste.UG);
            campo("addressTextField", JTextField.class).setText(saida.getPath());
        });
        selecionar("tableComboBox", 3);
        clicar("Adicionar");
        selecionar("tableComboBox", 0);
        clicar("Adicionar");
        clicar("Gerar Arquivos");
        assertTrue(Tela.textoMensagens(), Tela.textoMensagens().endsWith("Arquivo gerado com sucesso!"));

        File zip = new File(saida, "ExportacaoDados.zip");
        try (ZipFile arquivo = new ZipFile(zip)) {
            assertEquals(23, arquivo.size());
        }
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

    private <T> T campo(String nome, Class<T> tipo) {
        try {
            Field f = GeradorDados.class.getDeclaredField(nome);
            f.setAccessible(true);
            return tipo.cast(f.get(tela));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void selecionar(String combo, int indice) throws Exception {
        SwingUtilities.invokeAndWait(() -> campo(combo, JComboBox.class).setSelectedIndex(indice));
    }

    /** Clica o botão cujo texto é exatamente o informado. */
    private void clicar(String texto) throws Exception {
        AbstractButton botao = botao(tela.getContentPane(), texto);
        SwingUtilities.invokeAndWait(botao::doClick);
    }

    private static AbstractButton botao(Container tela, String texto) {
        for (Component c : tela.getComponents()) {
            if (c instanceof AbstractButton && texto.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            AbstractButton b = c instanceof Container ? botao((Container) c, texto) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
