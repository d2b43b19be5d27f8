package br.gov.pe.tce.sagres.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * Configuração de acesso às bases (gravada pelo GeradorDados em configDB.dat
 * e lida pelo LoginFrame). Não é entidade.
 * Os mapas são as propriedades passadas a Persistence.createEntityManagerFactory:
 * parametrosBancoPrincipal (base de login, unidade startSagresPU) e
 * parametrosBancoUG (base de cada UG, unidade SagresPU; a URL contém {codigoUG}).
 */
public class ConfigDB implements Serializable {

  private static final long serialVersionUID = 1L;

  private boolean bancoEmbutido;
  private String usuario;
  private String senha;
  private String nomeSGBD;
  private Map<String, String> parametrosBancoPrincipal;
  private Map<String, String> parametrosBancoUG;
  private char[] senhaArquivoZip;

  public ConfigDB() {}

  public boolean isBancoEmbutido() {
    return bancoEmbutido;
  }

  public void setBancoEmbutido(boolean bancoEmbutido) {
    this.bancoEmbutido = bancoEmbutido;
  }

  public String getUsuario() {
    return usuario;
  }

  public void setUsuario(String usuario) {
    this.usuario = usuario;
  }

  public String getSenha() {
    return senha;
  }

  public void setSenha(String senha) {
    this.senha = senha;
  }

  public String getNomeSGBD() {
    return nomeSGBD;
  }

  public void setNomeSGBD(String nomeSGBD) {
    this.nomeSGBD = nomeSGBD;
  }

  public Map<String, String> getParametrosBancoPrincipal() {
    return parametrosBancoPrincipal;
  }

  public void setParametrosBancoPrincipal(Map<String, String> parametrosBancoPrincipal) {
    this.parametrosBancoPrincipal = parametrosBancoPrincipal;
  }

  public Map<String, String> getParametrosBancoUG() {
    return parametrosBancoUG;
  }

  public void setParametrosBancoUG(Map<String, String> parametrosBancoUG) {
    this.parametrosBancoUG = parametrosBancoUG;
  }

  public char[] getSenhaArquivoZip() {
    return senhaArquivoZip;
  }

  public void setSenhaArquivoZip(char[] senhaArquivoZip) {
    this.senhaArquivoZip = senhaArquivoZip;
  }
}
