/*
 * Maps the TCE.CADASTRO_GERAL table as a plain entity that holds a generated id and a description
 * of up to 100 characters.
 */
package br.gov.pe.tce.sagres.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Cadastro geral (tabela oferecida pelo GeradorDados).
 */
@Entity
@Table(name = "CADASTRO_GERAL", schema = "TCE")
public class CadastroGeral extends EntityTCE {

  private static final long serialVersionUID = 1L;

  /**
   * With IDENTITY the database assigns the id on insert, so the id stays null on a new object
   * until it is persisted.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_CADASTROGERAL", nullable = false)
  private Integer id;

  @Column(name = "DE_CADASTROGERAL", length = 100)
  private String descricao;

  public CadastroGeral() {}

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getDescricao() {
    return descricao;
  }

  public void setDescricao(String descricao) {
    this.descricao = descricao;
  }
}
