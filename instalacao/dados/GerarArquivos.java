// Gera os arquivos que o SAGRES Pessoal lê na pasta de execução (instalacao/), com as rotinas do GeradorDados:
//  - configDB.dat: opção "Derby" do GeradorDados (createEmbeddedConfig gravado com DataFileUtils.saveObject);
//  - UG.zip e baseInicial.zip: DataFileUtils.exportTable de cada tabela + ZipArchiver, a partir de uma base
//    Derby temporária criada pelo Hibernate (unidade SagresPU) e carregada com seed.sql.
// Uso: ver gerar.sh (argumentos: pasta de execução, pasta temporária).
import br.gov.pe.tce.sagres.entity.ConfigDB;
import br.gov.pe.tce.sagres.geradordados.GeradorDados;
import br.gov.pi.tce.sagres.utils.DataFileUtils;
import br.gov.pi.tce.sagres.utils.ZipArchiver;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class GerarArquivos {

    public static void main(String[] args) throws Exception {
        File pasta = new File(args[0]);
        File temporaria = new File(args[1]);

        // configDB.dat: o que o botão do GeradorDados grava com a opção "Derby"
        GeradorDados gerador = new GeradorDados();
        Method configuracaoDerby = GeradorDados.class.getDeclaredMethod("createEmbeddedConfig");
        configuracaoDerby.setAccessible(true);
        ConfigDB configDB = (ConfigDB) configuracaoDerby.invoke(gerador);
        DataFileUtils.saveObject(pasta.getPath() + File.separator, "configDB", configDB);
        // servidor/configDB.dat: o que o mesmo botão grava com a opção "Sql Server" (PostgreSQL)
        Method configuracaoServidor = GeradorDados.class.getDeclaredMethod("createSqlServerConfig");
        configuracaoServidor.setAccessible(true);
        DataFileUtils.saveObject(new File(pasta, "servidor").getPath() + File.separator, "configDB", configuracaoServidor.invoke(gerador));
        gerador.dispose();

        // base de origem: tabelas criadas pelo Hibernate, linhas de seed.sql
        String url = "jdbc:derby:" + new File(temporaria, "seed").getPath() + ";create=true";
        Map<String, String> propriedades = new HashMap<String, String>(configDB.getParametrosBancoUG());
        propriedades.put("hibernate.connection.url", url);
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("SagresPU", propriedades);
        EntityManager em = emf.createEntityManager();
        try (Connection conexao = DriverManager.getConnection(url); Statement comando = conexao.createStatement()) {
            StringBuilder sql = new StringBuilder();
            for (String linha : Files.readAllLines(new File(pasta, "dados/seed.sql").toPath(), StandardCharsets.UTF_8)) {
                if (linha.trim().startsWith("--")) {
                    continue;
                }
                sql.append(linha).append('\n');
                if (linha.trim().endsWith(";")) {
                    comando.executeUpdate(sql.substring(0, sql.lastIndexOf(";")));
                    sql.setLength(0);
                }
            }
        }

        String dir = temporaria.getPath() + File.separator;
        zip(em, dir, new File(pasta, "UG.zip"), "CodigoUGestora", "CodigoUGestoraAdm", "VersaoBanco");
        zip(em, dir, new File(pasta, "baseInicial.zip"), "TipoAdministracao", "ControleTabela", "CodigoUF",
                "TipoVinculo", "TipoEscolaridade", "TipoRegimeTrabalho", "TipoRegimePrevidenciario",
                "TipoRelacaoParentesco", "TipoAtoPessoal", "TipoMotivoInativacao", "TipoFolha",
                "TipoSituacaoFuncional", "TipoFonteRecurso", "ClasseImportacao", "ClasseExportacao", "CodigoBanco");
        em.close();
        emf.close();
        System.exit(0);
    }

    private static void zip(EntityManager em, String dir, File destino, String... entidades) throws Exception {
        List<File> arquivos = new ArrayList<File>();
        for (String entidade : entidades) {
            arquivos.add(DataFileUtils.exportTable(entidade, dir, em));
        }
        new ZipArchiver().compress(destino, arquivos.toArray(new File[0]));
        for (File arquivo : arquivos) {
            arquivo.delete();
        }
        System.out.println(destino.getName() + ": " + arquivos.size() + " arquivos");
    }
}
