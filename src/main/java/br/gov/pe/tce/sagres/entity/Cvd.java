/*
 * Maps TCE.CVD. Each row holds a reference year and month, the table it describes, export and
 * report status texts, a total kept as text and a record count. The setters only assign, so
 * nothing bound to a Cvd is notified when a value changes.
 */
package br.gov.pe.tce.sagres.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Comprovante de Validação de Dados: um registro por classe exportada em cada competência.
 */
@Entity
@Table(name = "CVD", schema = "TCE")
public class Cvd extends EntityTCE {

  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_CVD", nullable = false)
  private Integer id;

  /**
   * Year and month are required Shorts, so a row cannot be saved without its reference period.
   */
  @Column(name = "DT_ANOREFERENCIA", nullable = false)
  private Short anoReferencia;

  @Column(name = "DT_MESREFERENCIA", nullable = false)
  private Short mesReferencia;

  @Column(name = "DE_TABELA", length = 50)
  private String descricaoTabela;

  @Column(name = "DE_STATUSEXPORTACAO", length = 50)
  private String statusExportacao;

  /**
   * Up to 255 characters, much longer than the export status column.
   */
  @Column(name = "DE_STATUSINFORMES", length = 255)
  private String statusInformes;

  /**
   * The total is stored as a String of up to 50 characters, so its formatting is kept exactly as
   * given and no arithmetic is done on it here.
   */
  @Column(name = "VL_TOTAL", length = 50)
  private String valorTotal;

  /**
   * A nullable Integer: null means no count was recorded, which is distinct from zero.
   */
  @Column(name = "NU_REGISTROS")
  private Integer numeroRegistros;

  public Cvd() {}

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Short getAnoReferencia() {
    return anoReferencia;
  }

  public void setAnoReferencia(Short anoReferencia) {
    this.anoReferencia = anoReferencia;
  }

  public Short getMesReferencia() {
    return mesReferencia;
  }

  public void setMesReferencia(Short mesReferencia) {
    this.mesReferencia = mesReferencia;
  }

  public String getDescricaoTabela() {
    return descricaoTabela;
  }

  public void setDescricaoTabela(String descricaoTabela) {
    this.descricaoTabela = descricaoTabela;
  }

  public String getStatusExportacao() {
    return statusExportacao;
  }

  public void setStatusExportacao(String statusExportacao) {
    this.statusExportacao = statusExportacao;
  }

  public String getStatusInformes() {
    return statusInformes;
  }

  public void setStatusInformes(String statusInformes) {
    this.statusInformes = statusInformes;
  }

  public String getValorTotal() {
    return valorTotal;
  }

  public void setValorTotal(String valorTotal) {
    this.valorTotal = valorTotal;
  }

  public Integer getNumeroRegistros() {
    return numeroRegistros;
  }

  public void setNumeroRegistros(Integer numeroRegistros) {
    this.numeroRegistros = numeroRegistros;
  }
}
