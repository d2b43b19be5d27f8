/*
 * Maps TCE.CLASSE_EXPORTACAO, the entity class names with their export flag. It also carries four
 * transient fields that hold the result of the latest export run in memory only. Only the
 * transient setters fire property changes, so listeners can follow status and counts during a run
 * while the persisted fields change silently.
 */
package br.gov.pe.tce.sagres.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Classes (entidades) enviadas na exportação para o Tribunal.
 * situacao, registrosLidos, valor e informacoes são o estado da última geração (não persistidos).
 */
@Entity
@Table(name = "CLASSE_EXPORTACAO", schema = "TCE")
public class ClasseExportacao extends EntityTCE {

  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_CLASSEEXPORTACAO", nullable = false)
  private Integer id;

  /** Nome simples da classe de entidade (também prefixo do arquivo XML). */
  @Column(name = "NO_CLASSE", nullable = false, length = 50)
  private String nomeClasse;

  @Column(name = "FL_EXPORTACAO", nullable = false, length = 1)
  private String indicadorExportacao;

  /** Não nulo antes da geração: a conclusão compara com "OK". */
  @Transient
  private String situacao = "Não gerado";

  /**
   * Transient fields start over whenever the row is loaded again: situacao returns to its initial
   * text and the other three to null.
   */
  @Transient
  private Integer registrosLidos;

  @Transient
  private String valor;

  @Transient
  private String informacoes;

  public ClasseExportacao() {}

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getNomeClasse() {
    return nomeClasse;
  }

  public void setNomeClasse(String nomeClasse) {
    this.nomeClasse = nomeClasse;
  }

  public String getIndicadorExportacao() {
    return indicadorExportacao;
  }

  public void setIndicadorExportacao(String indicadorExportacao) {
    this.indicadorExportacao = indicadorExportacao;
  }

  public String getSituacao() {
    return situacao;
  }

  /**
   * Fires "situacao" so listeners see the status. The initial text is set by the field initializer
   * and is never announced.
   */
  public void setSituacao(String situacao) {
    String antigo = this.situacao;
    this.situacao = situacao;
    changeSupport.firePropertyChange("situacao", antigo, situacao);
  }

  public Integer getRegistrosLidos() {
    return registrosLidos;
  }

  /**
   * Null until a run sets it. Listeners receive the change through "registrosLidos".
   */
  public void setRegistrosLidos(Integer registrosLidos) {
    Integer antigo = this.registrosLidos;
    this.registrosLidos = registrosLidos;
    changeSupport.firePropertyChange("registrosLidos", antigo, registrosLidos);
  }

  public String getValor() {
    return valor;
  }

  public void setValor(String valor) {
    String antigo = this.valor;
    this.valor = valor;
    changeSupport.firePropertyChange("valor", antigo, valor);
  }

  public String getInformacoes() {
    return informacoes;
  }

  public void setInformacoes(String informacoes) {
    String antigo = this.informacoes;
    this.informacoes = informacoes;
    changeSupport.firePropertyChange("informacoes", antigo, informacoes);
  }

  @Override
  public String toString() {
    // Shows just the class name, which is null until it is set.
    return nomeClasse;
  }
}
