/*
 * Maps TCE.CODIGO_UGESTORA, one row per management unit. Each row holds a six-character code, a
 * description, a release flag, a starting month and year, a UUID and an optional administration
 * type. The key has no generator, so the caller must supply it. toString combines the code and the
 * description.
 */
package br.gov.pe.tce.sagres.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * Unidades Gestoras conhecidas pela instalação (base de login).
 * O id é atribuído (não gerado): a primeira carga persiste as linhas de
 * CodigoUGestora.dat com os ids com que foram serializadas, aos quais
 * CodigoUGestoraAdm.dat se refere.
 */
@Entity
@Table(name = "CODIGO_UGESTORA", schema = "TCE")
public class CodigoUGestora extends EntityTCE {

  private static final long serialVersionUID = 1L;

  @Id
  @Column(name = "ID_CODUGESTORA", nullable = false)
  private Integer idCodUGestora;

  @Column(name = "NU_UGESTORA", nullable = false, length = 6)
  private String codigoUG;

  @Column(name = "DE_UGESTORA", nullable = false, length = 100)
  private String descricao;

  /** 0/1 (coluna numérica em qualquer dialeto: o seed.sql grava 0/1). */
  @Column(name = "FL_LIBERADA", nullable = false)
  @Type(type = "org.hibernate.type.NumericBooleanType")
  private Boolean liberada = Boolean.FALSE;

  /**
   * Month and year are separate nullable Shorts, so either may be null when no starting period is
   * recorded.
   */
  @Column(name = "DT_MESINICIAL")
  private Short mesInicial;

  @Column(name = "DT_ANOINICIAL")
  private Short anoInicial;

  @Column(name = "UUID", length = 50)
  private String uuid;

  /**
   * Optional link: a null TipoAdministracao leaves ID_TIPOADMINISTRACAO null. As a ManyToOne it is
   * fetched eagerly by default.
   */
  @ManyToOne(targetEntity = TipoAdministracao.class)
  @JoinColumn(name = "ID_TIPOADMINISTRACAO", referencedColumnName = "ID_TIPOADMINISTRACAO", nullable = true)
  private TipoAdministracao tipoAdministracao;

  public CodigoUGestora() {}

  public Integer getIdCodUGestora() {
    return idCodUGestora;
  }

  public void setIdCodUGestora(Integer idCodUGestora) {
    this.idCodUGestora = idCodUGestora;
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

  public Boolean getLiberada() {
    return liberada;
  }

  public void setLiberada(Boolean liberada) {
    this.liberada = liberada;
  }

  public Short getMesInicial() {
    return mesInicial;
  }

  public void setMesInicial(Short mesInicial) {
    this.mesInicial = mesInicial;
  }

  public Short getAnoInicial() {
    return anoInicial;
  }

  public void setAnoInicial(Short anoInicial) {
    this.anoInicial = anoInicial;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public TipoAdministracao getTipoAdministracao() {
    return tipoAdministracao;
  }

  public void setTipoAdministracao(TipoAdministracao tipoAdministracao) {
    this.tipoAdministracao = tipoAdministracao;
  }

  /**
   * Gives "codigoUG - descricao", for example "123456 - X" for a six-character code.
   */
  @Override
  public String toString() {
    return codigoUG + " - " + descricao;
  }
}
