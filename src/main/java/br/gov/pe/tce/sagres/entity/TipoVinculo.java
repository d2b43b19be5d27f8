/*
 * Maps the TCE.TIPO_VINCULO table of bond types to an entity with a generated key, a required
 * number and description, a boolean flag stored as a number, and a named query ordered by that
 * number.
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

import org.hibernate.annotations.Type;

/**
 * Tabela interna: tipos de vínculo do cargo.
 */
@Entity
@Table(name = "TIPO_VINCULO", schema = "TCE")
@NamedQueries({
  // Ascending numero order, independent of the generated id.
  @NamedQuery(name = "TipoVinculo.orderByNumero", query = "select e from TipoVinculo e order by numero ")
})
public class TipoVinculo extends EntityTCE {

  private static final long serialVersionUID = 1L;

  // Primitive int key: reads 0 until the identity column assigns it on insert.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_TIPOVINCULO", nullable = false)
  private int id;

  @Column(name = "NU_TIPOVINCULO", nullable = false)
  private Integer numero;

  @Column(name = "DE_TIPOVINCULO", nullable = false, length = 100)
  private String descricao;

  /**
   * Indica se o cargo com este vínculo exige o vencimento base.
   */
  @Column(name = "FL_EXIGEVENCIMENTOBASE", nullable = false)
  @Type(type = "org.hibernate.type.NumericBooleanType")
  private boolean exigeVencimentoBase;

  public TipoVinculo() {}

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

  // Read from FL_EXIGEVENCIMENTOBASE, where Hibernate's NumericBooleanType maps 1 to true and 0 to
  // false; being a primitive, it starts false on a new instance.
  public boolean isExigeVencimentoBase() {
    return exigeVencimentoBase;
  }

  // On a managed instance, the next flush writes 1 or 0 to the column.
  public void setExigeVencimentoBase(boolean exigeVencimentoBase) {
    this.exigeVencimentoBase = exigeVencimentoBase;
  }

  @Override
  public String toString() {
    return descricao;
  }
}
