/*
 * Maps TCE.UGESTORAADM, the administrative units of a Unidade Gestora, each with a six-character
 * code, a description, an optional one-character status and an optional link to a UnidadeGestora
 * row. Loading a row also loads its UnidadeGestora, and toString shows code and description.
 */
package br.gov.pe.tce.sagres.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Unidades Gestoras administrativas da UG (base da UG).
 */
@Entity
@Table(name = "UGESTORAADM", schema = "TCE")
@NamedQueries({
  // Lists every row by ascending generated id.
  @NamedQuery(name = "UnidadeGestoraAdm.orderById", query = "select e from UnidadeGestoraAdm e order by id ")
})
public class UnidadeGestoraAdm extends EntityTCE {

  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_UGESTORAADM", nullable = false)
  private Integer id;

  @Column(name = "NU_CODUGESTORAADM", nullable = false, length = 6)
  private String numeroUGAdm;

  @Column(name = "DE_UGESTORAADM", nullable = false, length = 100)
  private String descricao;

  // Optional single character; the column accepts null.
  @Column(name = "FL_STATUS", length = 1)
  private String status;

  // EAGER fetch loads the UnidadeGestora together with this row, so it stays readable after the
  // EntityManager closes; the join column allows null, so getUnidadeGestora may return null.
  @ManyToOne(targetEntity = UnidadeGestora.class, fetch = FetchType.EAGER)
  @JoinColumn(name = "ID_UGESTORA", referencedColumnName = "ID_UGESTORA", nullable = true)
  private UnidadeGestora unidadeGestora;

  public UnidadeGestoraAdm() {}

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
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

  public UnidadeGestora getUnidadeGestora() {
    return unidadeGestora;
  }

  public void setUnidadeGestora(UnidadeGestora unidadeGestora) {
    this.unidadeGestora = unidadeGestora;
  }

  @Override
  public String toString() {
    // Same "code - description" form as UnidadeGestora.toString; a null part prints as null.
    return numeroUGAdm + " - " + descricao;
  }
}
