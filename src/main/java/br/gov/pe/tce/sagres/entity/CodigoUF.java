/*
 * Maps the TCE.CODIGO_UF lookup of federation units, each with a generated id, a two-letter sigla
 * and a name. CodigoUF.orderById returns every row sorted by id.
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
 * Tabela interna: unidades da federação.
 */
@Entity
@Table(name = "CODIGO_UF", schema = "TCE")
@NamedQueries({
  @NamedQuery(name = "CodigoUF.orderById", query = "select e from CodigoUF e order by id ")
})
public class CodigoUF extends EntityTCE {

  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_UF", nullable = false)
  private Integer id;

  // Two characters, the length of a state abbreviation such as PE.
  @Column(name = "SG_UF", nullable = false, length = 2)
  private String sigla;

  @Column(name = "NO_UF", nullable = false, length = 50)
  private String nome;

  public CodigoUF() {}

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getSigla() {
    return sigla;
  }

  public void setSigla(String sigla) {
    this.sigla = sigla;
  }

  public String getNome() {
    return nome;
  }

  public void setNome(String nome) {
    this.nome = nome;
  }

  // Returns only the sigla, so a component that renders by toString shows "PE" rather than the
  // full name.
  @Override
  public String toString() {
    return sigla;
  }
}
