package br.gov.pe.tce.sagres;

import br.gov.pe.tce.sagres.entity.Cargo;
import br.gov.pe.tce.sagres.entity.Servidor;
import br.gov.pe.tce.sagres.entity.UnidadeGestora;
import br.gov.pe.tce.sagres.entity.UnidadeGestoraAdm;
import br.gov.pe.tce.sagres.gui.MainFrame;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;

/**
 * Apoio aos testes (não é teste): cria, no diretório de trabalho dos testes
 * (target/test-run), a base Derby da UG 201001 como o programa a cria
 * (unidade SagresPU), carrega instalacao/dados/seed.sql, grava a Unidade
 * Gestora na competência 01/2011 e preenche MainFrame.emf / MainFrame.unidadeGestora.
 * Também grava e consulta nessa base, e monta os registros de exemplo que os testes repetem.
 */
public final class BaseTeste {

  public static final String UG = "201001";
  public static final String URL = "jdbc:derby:" + UG + "/Banco/" + UG;
  public static final String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

  private BaseTeste() {}

  /** Apaga e recria a base da UG 201001 com os dados iniciais; devolve a UG persistida. */
  public static UnidadeGestora criarBaseUG() throws Exception {
    // The factory and the booted Derby database are released first, so the create=true below
    // starts from an empty folder and not from a database still booted in this JVM.
    fecharBaseUG();
    apagar(new File(UG, "Banco"));
    Map<String, String> mapa = new HashMap<String, String>();
    // Only this URL carries create=true; the seed connection below uses the plain URL and needs
    // the database to exist by then.
    mapa.put("hibernate.connection.url", URL + ";create=true");
    mapa.put("hibernate.connection.driver_class", DRIVER);
    mapa.put("hibernate.connection.username", "usr_tce_sagres");
    mapa.put("hibernate.connection.password", "usr_tce_sagres");
    mapa.put("hibernate.dialect", "org.hibernate.dialect.DerbyDialect");
    MainFrame.emf = Persistence.createEntityManagerFactory("SagresPU", mapa);
    MainFrame.urlBanco = URL;
    MainFrame.driverBanco = DRIVER;

    // With the working directory at target/test-run, the default "../.." is the project root.
    File seed = new File(System.getProperty("basedir", "../.."), "instalacao/dados/seed.sql");
    String script = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
    Connection con = DriverManager.getConnection(URL);
    try {
      Statement st = con.createStatement();
      // Splits at a semicolon that ends its line or the input: "a;\r\nb;" gives "a" and "b". A
      // semicolon followed by more text on the same line does not split.
      for (String comando : script.split(";\\s*(\\r?\\n|$)")) {
        // Only lines that start with "--" are removed, so a chunk made only of comments becomes
        // empty and is skipped.
        String sql = comando.replaceAll("(?m)^--.*$", "").trim();
        if (!sql.isEmpty()) {
          // Any failing statement aborts the whole setup. executeUpdate does not accept statements
          // that return rows.
          st.executeUpdate(sql);
        }
      }
      st.close();
    } finally {
      con.close();
    }

    UnidadeGestora ug = new UnidadeGestora();
    ug.setCodigoUG(UG);
    ug.setDescricao("Prefeitura Municipal de Exemplo");
    ug.setMesReferencia((short) 1);
    ug.setAnoReferencia((short) 2011);
    ug.setMesInicial((short) 1);
    ug.setAnoInicial((short) 2011);
    EntityManager em = MainFrame.emf.createEntityManager();
    em.getTransaction().begin();
    em.persist(ug);
    em.getTransaction().commit();
    em.close();
    // The instance is detached after em.close(); that same object is published and returned.
    MainFrame.unidadeGestora = ug;
    return ug;
  }

  /** Fecha o EntityManagerFactory e desliga a base Derby da UG. */
  public static void fecharBaseUG() {
    if (MainFrame.emf != null && MainFrame.emf.isOpen()) {
      MainFrame.emf.close();
    }
    MainFrame.emf = null;
    MainFrame.unidadeGestora = null;
    try {
      // Every SQLException is swallowed, so this also returns quietly when the database was never
      // booted.
      DriverManager.getConnection(URL + ";shutdown=true");
    } catch (SQLException esperado) {
      // Derby sinaliza o desligamento da base com SQLState 08006
    }
  }

  /** Apaga o arquivo ou a pasta com tudo o que contém (se existir). */
  public static void apagar(File arquivo) throws IOException {
    // listFiles gives null for a plain file or a missing path, which ends the recursion;
    // deleteIfExists ignores a missing path.
    File[] filhos = arquivo.listFiles();
    if (filhos != null) {
      for (File filho : filhos) {
        apagar(filho);
      }
    }
    Files.deleteIfExists(arquivo.toPath());
  }

  /** Grava as entidades numa transação da base da UG. */
  public static void persistir(Object... entidades) {
    // Needs the factory opened by criarBaseUG. All entities go in one commit, persisted in
    // argument order.
    EntityManager em = MainFrame.emf.createEntityManager();
    em.getTransaction().begin();
    for (Object entidade : entidades) {
      em.persist(entidade);
    }
    em.getTransaction().commit();
    em.close();
  }

  /** Resultado único da consulta (JPQL) na base da UG, por outro EntityManager. */
  public static Object consultar(String jpql) {
    EntityManager em = MainFrame.emf.createEntityManager();
    try {
      // A fresh EntityManager sees only committed data. getSingleResult fails on zero rows or on
      // several.
      return em.createQuery(jpql).getSingleResult();
    } finally {
      em.close();
    }
  }

  /** select count(*) from "entidade [where ...]". */
  public static long contar(String entidade) {
    // The argument may carry an alias and a where clause; the count comes back as Long.
    return (Long) consultar("select count(*) from " + entidade);
  }

  /** A UG administrativa 201011 da UG. */
  public static UnidadeGestoraAdm novaUGAdm(UnidadeGestora ug) {
    // None of these builders persist anything; callers hand the result to persistir.
    UnidadeGestoraAdm adm = new UnidadeGestoraAdm();
    adm.setNumeroUGAdm("201011");
    adm.setDescricao("Secretaria de Administração");
    adm.setUnidadeGestora(ug);
    return adm;
  }

  /** O cargo 00000001 (Professor) da competência 01/2011. */
  public static Cargo novoCargo() {
    Cargo cargo = new Cargo();
    cargo.setNumero("00000001");
    cargo.setNome("Professor");
    cargo.setAnoReferencia((short) 2011);
    cargo.setMesReferencia((short) 1);
    return cargo;
  }

  /** A servidora de matrícula 000000000000123 (Maria da Silva) da UG, na competência 01/2011. */
  public static Servidor novoServidor(UnidadeGestora ug) {
    Servidor servidor = new Servidor();
    servidor.setNome("Maria da Silva");
    servidor.setMatricula("000000000000123");
    servidor.setCpf("52998224725");
    servidor.setAnoReferencia((short) 2011);
    servidor.setMesReferencia((short) 1);
    servidor.setUnidadeGestora(ug);
    return servidor;
  }
}
