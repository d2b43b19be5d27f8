/*
 * Maps the bank lookup table TCE.CODIGO_BANCO, with a generated id, a three-character bank number
 * and a name. The named query CodigoBanco.orderById lists every row sorted by id, and toString
 * builds the "numero - nome" text that identifies a bank.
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
 * Tabela interna: bancos (conta do servidor no histórico pessoal).
 */
@Entity
@Table(name = "CODIGO_BANCO", schema = "TCE")
@NamedQueries({
  @NamedQuery(name = "CodigoBanco.orderById", query = "select e from CodigoBanco e order by id ")
})
public class CodigoBanco extends EntityTCE {

  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_BANCO", nullable = false)
  private Integer id;

  @Column(name = "NU_BANCO", nullable = false, length = 3)
  private String numero;

  @Column(name = "NO_BANCO", nullable = false, length = 100)
  private String nome;

  public CodigoBanco() {}

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getNumero() {
    return numero;
  }

  public void setNumero(String numero) {
    this.numero = numero;
  }

  public String getNome() {
    return nome;
  }

  public void setNome(String nome) {
    this.nome = nome;
  }

  // Joins the two fields with " - ", so numero "001" and nome "X" give "001 - X". A null field
  // appears as the text null.
  @Override
  public String toString() {
    return numero + " - " + nome;
  }
}
