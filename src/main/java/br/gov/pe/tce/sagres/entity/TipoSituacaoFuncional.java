/*
 * Maps the TCE.TIPO_SITUACAOFUNCIONAL table of functional situations to an entity with a generated
 * key, a required number and description, and a named query ordered by that number.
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
 * Tabela interna: situações funcionais (2 = pensionista).
 */
@Entity
@Table(name = "TIPO_SITUACAOFUNCIONAL", schema = "TCE")
@NamedQueries({
  @NamedQuery(name = "TipoSituacaoFuncional.orderByNumero", query = "select e from TipoSituacaoFuncional e order by numero ")
})
public class TipoSituacaoFuncional extends EntityTCE {

  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_TIPOSITUACAOFUNCIONAL", nullable = false)
  private int id;

  // Required code number kept apart from the identity key, so code 2 need not sit on id 2; the
  // named query sorts by this field.
  @Column(name = "NU_TIPOSITUACAOFUNCIONAL", nullable = false)
  private Integer numero;

  @Column(name = "DE_TIPOSITUACAOFUNCIONAL", nullable = false, length = 100)
  private String descricao;

  public TipoSituacaoFuncional() {}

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

  // Returns the description alone; null while descricao is unset.
  @Override
  public String toString() {
    return descricao;
  }
}
