/*
 * Maps TCE.CONTROLE_TABELA, a list of table names with optional descriptions and a
 * database-generated id; it has only plain accessors, with no listeners and no named queries.
 */
package br.gov.pe.tce.sagres.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Controle das tabelas da base (carregada da base inicial).
 */
@Entity
@Table(name = "CONTROLE_TABELA", schema = "TCE")
public class ControleTabela extends EntityTCE {

  private static final long serialVersionUID = 1L;

  /**
   * The database assigns this identity key on insert.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_CONTROLETABELA", nullable = false)
  private Integer id;

  /**
   * The name is required and capped at 50 characters, while the description may be null.
   */
  @Column(name = "NO_TABELA", nullable = false, length = 50)
  private String nomeTabela;

  @Column(name = "DE_TABELA", length = 100)
  private String descricao;

  public ControleTabela() {}

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getNomeTabela() {
    return nomeTabela;
  }

  public void setNomeTabela(String nomeTabela) {
    this.nomeTabela = nomeTabela;
  }

  public String getDescricao() {
    return descricao;
  }

  public void setDescricao(String descricao) {
    this.descricao = descricao;
  }
}
