/*
 * Maps TCE.VERSAOBANCO, which holds a database version number with an optional description and two
 * optional UUID strings; it is a plain holder of getters and setters with no toString of its own.
 */
package br.gov.pe.tce.sagres.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Versão da base de dados (e identificadores UUID de integridade da instalação).
 */
@Entity
@Table(name = "VERSAOBANCO", schema = "TCE")
public class VersaoBanco extends EntityTCE {

  private static final long serialVersionUID = 1L;

  /**
   * Filled by the identity column on insert.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_VERSAOBANCO", nullable = false)
  private Integer idversaoBanco;

  /**
   * The version is held as text of up to 10 characters rather than as a number.
   */
  @Column(name = "NU_VERSAO", nullable = false, length = 10)
  private String numero;

  @Column(name = "DE_VERSAO", length = 255)
  private String descricao;

  /**
   * Up to 50 characters, enough for the 36-character textual UUID form; null is allowed.
   */
  @Column(name = "UUID", length = 50)
  private String uuid;

  /**
   * Second UUID, with the same length and nullability as uuid.
   */
  @Column(name = "UUID_MAIN", length = 50)
  private String uuidMain;

  public VersaoBanco() {}

  public Integer getIdversaoBanco() {
    return idversaoBanco;
  }

  public void setIdversaoBanco(Integer idversaoBanco) {
    this.idversaoBanco = idversaoBanco;
  }

  public String getNumero() {
    return numero;
  }

  public void setNumero(String numero) {
    this.numero = numero;
  }

  public String getDescricao() {
    return descricao;
  }

  public void setDescricao(String descricao) {
    this.descricao = descricao;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getUuidMain() {
    return uuidMain;
  }

  public void setUuidMain(String uuidMain) {
    this.uuidMain = uuidMain;
  }
}
