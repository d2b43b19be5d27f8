/*
 * Maps the TCE.TIPO_FOLHA table of payroll types to an entity with a generated key, a required
 * number and description, and a named query listing rows by that number.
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
 * Tabela interna: tipos de folha de pagamento.
 */
@Entity
@Table(name = "TIPO_FOLHA", schema = "TCE")
@NamedQueries({
  // Ascending numero order on an Integer column, so numero 2 lists before 10, as numbers rather
  // than text.
  @NamedQuery(name = "TipoFolha.orderByNumero", query = "select e from TipoFolha e order by numero ")
})
public class TipoFolha extends EntityTCE {

  private static final long serialVersionUID = 1L;

  // Unlike the lookup entities here that use int, this key is an Integer and stays null until the
  // database assigns it on insert.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_TIPOFOLHA", nullable = false)
  private Integer id;

  @Column(name = "NU_TIPOFOLHA", nullable = false)
  private Integer numero;

  @Column(name = "DE_TIPOFOLHA", nullable = false, length = 100)
  private String descricao;

  public TipoFolha() {}

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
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
