/*
 * Maps the TCE.TIPO_REGIMETRABALHO table of work regimes to an entity with a generated key, a
 * required number and description, plus a named query ordered by that number.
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
 * Tabela interna: regimes de trabalho.
 */
@Entity
@Table(name = "TIPO_REGIMETRABALHO", schema = "TCE")
@NamedQueries({
  // The unqualified numero is the alias e's property, so results come in ascending numero order
  // regardless of id.
  @NamedQuery(name = "TipoRegimeTrabalho.orderByNumero", query = "select e from TipoRegimeTrabalho e order by numero ")
})
public class TipoRegimeTrabalho extends EntityTCE {

  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_TIPOREGIMETRABALHO", nullable = false)
  private int id;

  // Required numeric code kept apart from the generated id; it is the value the named query sorts
  // on.
  @Column(name = "NU_TIPOREGIMETRABALHO", nullable = false)
  private Integer numero;

  @Column(name = "DE_TIPOREGIMETRABALHO", nullable = false, length = 100)
  private String descricao;

  public TipoRegimeTrabalho() {}

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public Integer getNumero() {
    return numero;
  }

  public void setNumero(Integer numero) {
    this.numero = numero;
  }

  public String getDescricao() {
    return descricao;
  }

  public void setDescricao(String descricao) {
    this.descricao = descricao;
  }

  @Override
  public String toString() {
    return descricao;
  }
}
