/*
 * Maps TCE.CODIGO_UGESTORAADM. Each row is an administrative unit with its own six-character
 * number, description and one-character status. Each row is tied to exactly one CodigoUGestora
 * through ID_CODUGESTORA. Unlike in CodigoUGestora, the key here is generated by the database.
 */
package br.gov.pe.tce.sagres.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Unidades Gestoras administrativas de cada UG (base de login); copiadas
 * para UnidadeGestoraAdm da base da UG.
 */
@Entity
@Table(name = "CODIGO_UGESTORAADM", schema = "TCE")
public class CodigoUGestoraAdm extends EntityTCE {

  private static final long serialVersionUID = 1L;

  /**
   * Despite its name, the field idCodUGestora holds this table's own key, ID_CODUGESTORAADM, not
   * the parent's. The parent key is reached through codigoUnidadeGestora.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_CODUGESTORAADM", nullable = false)
  private Integer idCodUGestora;

  @Column(name = "NU_CODUGESTORAADM", nullable = false, length = 6)
  private String numeroUGAdm;

  @Column(name = "DE_UGESTORAADM", nullable = false, length = 100)
  private String descricao;

  @Column(name = "FL_STATUS", length = 1)
  private String status;

  /**
   * Required parent: the join column is non-null. The referenced CodigoUGestora must therefore
   * already exist, with its assigned id, before this row is inserted.
   */
  @ManyToOne(targetEntity = CodigoUGestora.class)
  @JoinColumn(name = "ID_CODUGESTORA", referencedColumnName = "ID_CODUGESTORA", nullable = false)
  private CodigoUGestora codigoUnidadeGestora;

  public CodigoUGestoraAdm() {}

  public Integer getIdCodUGestora() {
    return idCodUGestora;
  }

  public void setIdCodUGestora(Integer idCodUGestora) {
    this.idCodUGestora = idCodUGestora;
  }

  public String getNumeroUGAdm() {
    return numeroUGAdm;
  }

  public void setNumeroUGAdm(String numeroUGAdm) {
    this.numeroUGAdm = numeroUGAdm;
  }

  public String getDescricao() {
    return descricao;
  }

  public void setDescricao(String descricao) {
    this.descricao = descricao;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public CodigoUGestora getCodigoUnidadeGestora() {
    return codigoUnidadeGestora;
  }

  public void setCodigoUnidadeGestora(CodigoUGestora codigoUnidadeGestora) {
    this.codigoUnidadeGestora = codigoUnidadeGestora;
  }
}
