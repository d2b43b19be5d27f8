/*
 * Maps the TCE.TIPO_RELACAOPARENTESCO table of kinship relations to an entity with a generated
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
 * Tabela interna: relações de parentesco dos dependentes.
 */
@Entity
@Table(name = "TIPO_RELACAOPARENTESCO", schema = "TCE")
@NamedQueries({
  @NamedQuery(name = "TipoRelacaoParentesco.orderByNumero", query = "select e from TipoRelacaoParentesco e order by numero ")
})
public class TipoRelacaoParentesco extends EntityTCE {

  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_TIPORELACAOPARENTESCO", nullable = false)
  private int id;

  // Required code number, separate from the database key; the named query orders rows by it,
  // lowest first.
  @Column(name = "NU_TIPORELACAOPARENTESCO", nullable = false)
  private Integer numero;

  @Column(name = "DE_TIPORELACAOPARENTESCO", nullable = false, length = 100)
  private String descricao;

  public TipoRelacaoParentesco() {}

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

  // Shows only the description, so two rows with the same text print alike, and an unset
  // description yields null.
  @Override
  public String toString() {
    return descricao;
  }
}
