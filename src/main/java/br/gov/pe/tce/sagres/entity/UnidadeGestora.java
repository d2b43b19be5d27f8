/*
 * Maps the TCE.UGESTORA row describing a Unidade Gestora: its code, description, current
 * competence month and year, and the first competence held. Month and year sit in separate Short
 * columns; the getters for the initial pair unbox to short so callers can compare them by value,
 * and toString joins code and description.
 */
package br.gov.pe.tce.sagres.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A Unidade Gestora da base (uma por base de UG) e a sua competência corrente.
 */
@Entity
@Table(name = "UGESTORA", schema = "TCE")
@NamedQueries({
  // Orders by the generated id ascending, so the row inserted first comes first.
  @NamedQuery(name = "UnidadeGestora.orderById", query = "select e from UnidadeGestora e order by id ")
})
public class UnidadeGestora extends EntityTCE {

  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_UGESTORA", nullable = false)
  private Integer id;

  // Six-character code kept as text, so leading zeros are preserved.
  @Column(name = "NU_UGESTORA", nullable = false, length = 6)
  private String codigoUG;

  @Column(name = "DE_UGESTORA", nullable = false, length = 100)
  private String descricao;

  /** Competência corrente (mês/ano de referência). */
  @Column(name = "DT_MESREFERENCIA", nullable = false)
  private Short mesReferencia;

  @Column(name = "DT_ANOREFERENCIA", nullable = false)
  private Short anoReferencia;

  /** Primeira competência da UG no sistema. */
  @Column(name = "DT_MESINICIAL", nullable = false)
  private Short mesInicial;

  @Column(name = "DT_ANOINICIAL", nullable = false)
  private Short anoInicial;

  public UnidadeGestora() {}

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getCodigoUG() {
    return codigoUG;
  }

  public void setCodigoUG(String codigoUG) {
    this.codigoUG = codigoUG;
  }

  public String getDescricao() {
    return descricao;
  }

  public void setDescricao(String descricao) {
    this.descricao = descricao;
  }

  public Short getMesReferencia() {
    return mesReferencia;
  }

  public void setMesReferencia(Short mesReferencia) {
    this.mesReferencia = mesReferencia;
  }

  public Short getAnoReferencia() {
    return anoReferencia;
  }

  public void setAnoReferencia(Short anoReferencia) {
    this.anoReferencia = anoReferencia;
  }

  /**
   * Primitivo: a comparação com getMesReferencia() (==) em ImportadorArquivo compara valores.
   */
  public short getMesInicial() {
    // Unboxes the Short field, so calling this before mesInicial is set throws
    // NullPointerException; rows loaded from the database always have it, since the column is not
    // nullable.
    return mesInicial;
  }

  public void setMesInicial(Short mesInicial) {
    this.mesInicial = mesInicial;
  }

  /**
   * Primitivo: a comparação com getAnoReferencia() (==) em ImportadorArquivo compara valores.
   */
  public short getAnoInicial() {
    // Same unboxing as getMesInicial: anoInicial must be set first.
    return anoInicial;
  }

  public void setAnoInicial(Short anoInicial) {
    this.anoInicial = anoInicial;
  }

  @Override
  public String toString() {
    // Code and description joined by " - ", e.g. code 123456 and description Prefeitura give
    // "123456 - Prefeitura"; a null part prints as null.
    return codigoUG + " - " + descricao;
  }
}
