/*
 * Maps the TCE.TIPO_ESCOLARIDADE table to an entity with a generated key, a required number and a
 * description, and declares one named query that lists every row.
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
 * Tabela interna: níveis de escolaridade.
 */
@Entity
@Table(name = "TIPO_ESCOLARIDADE", schema = "TCE")
@NamedQueries({
  // Sorts by numero ascending, not by id, so a row with numero 1 comes before numero 3 whatever
  // keys the database gave them.
  @NamedQuery(name = "TipoEscolaridade.orderByNumero", query = "select e from TipoEscolaridade e order by numero ")
})
public class TipoEscolaridade extends EntityTCE {

  private static final long serialVersionUID = 1L;

  // Primitive int: a new, unsaved instance reads 0 rather than null until the identity column
  // assigns a value on insert.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_TIPOESCOLARIDADE", nullable = false)
  private int id;

  @Column(name = "NU_TIPOESCOLARIDADE", nullable = false)
  private Integer numero;

  @Column(name = "DE_TIPOESCOLARIDADE", nullable = false, length = 100)
  private String descricao;

  public TipoEscolaridade() {}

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
