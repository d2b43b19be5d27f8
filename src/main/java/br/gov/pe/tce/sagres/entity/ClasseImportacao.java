/*
 * Maps one row of TCE.CLASSE_IMPORTACAO, which describes an importable entity class: its file
 * suffix, period, import flag and import order. It also carries three in-memory fields that a
 * reading pass fills in. Only those three setters notify listeners, through the changeSupport
 * inherited from EntityTCE; the persisted columns change without any event. toString yields the
 * class name, so a component that renders items by toString shows that name.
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
 * Classes (entidades) lidas dos arquivos intermediários, na ordem de importação.
 * situacao, registrosLidos e valor são o estado da última leitura (não persistidos).
 */
@Entity
@Table(name = "CLASSE_IMPORTACAO", schema = "TCE")
public class ClasseImportacao extends EntityTCE {

  private static final long serialVersionUID = 1L;

  /**
   * The database assigns this identity key on insert, so it stays null on a new, unpersisted
   * instance.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_CLASSEIMPORTACAO", nullable = false)
  private Integer id;

  /** Nome simples da classe de entidade, ex.: FolhaPagamento. */
  @Column(name = "NO_CLASSE", nullable = false, length = 50)
  private String nome;

  /** Sufixo do arquivo (extensão em minúsculas), ex.: folhapagamento.txt. */
  @Column(name = "NO_ARQUIVO", nullable = false, length = 50)
  private String nomeArquivo;

  /** "mensal", "anual/mensal" ou "anual". */
  @Column(name = "DE_PERIODO", nullable = false, length = 20)
  private String periodo;

  @Column(name = "FL_IMPORTACAO", nullable = false, length = 1)
  private String indicadorImportacao;

  /**
   * The import position is a Long. Because the column is non-null, a row cannot be persisted
   * without it.
   */
  @Column(name = "NU_ORDEMIMPORTACAO", nullable = false)
  private Long ordemImportacao;

  @Transient
  private String situacao = "";

  /**
   * Null until the first count is set, so a listener must accept null as the old value of the
   * first event.
   */
  @Transient
  private Integer registrosLidos;

  @Transient
  private String valor;

  public ClasseImportacao() {}

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getNome() {
    return nome;
  }

  public void setNome(String nome) {
    this.nome = nome;
  }

  public String getNomeArquivo() {
    return nomeArquivo;
  }

  public void setNomeArquivo(String nomeArquivo) {
    this.nomeArquivo = nomeArquivo;
  }

  public String getPeriodo() {
    return periodo;
  }

  public void setPeriodo(String periodo) {
    this.periodo = periodo;
  }

  public String getIndicadorImportacao() {
    return indicadorImportacao;
  }

  public void setIndicadorImportacao(String indicadorImportacao) {
    this.indicadorImportacao = indicadorImportacao;
  }

  public Long getOrdemImportacao() {
    return ordemImportacao;
  }

  public void setOrdemImportacao(Long ordemImportacao) {
    this.ordemImportacao = ordemImportacao;
  }

  public String getSituacao() {
    return situacao;
  }

  /**
   * The old value is captured before assignment so the event carries both values.
   * PropertyChangeSupport sends nothing when old and new are equal and non-null, so setting the
   * same text twice fires only once.
   */
  public void setSituacao(String situacao) {
    String antigo = this.situacao;
    this.situacao = situacao;
    changeSupport.firePropertyChange("situacao", antigo, situacao);
  }

  public Integer getRegistrosLidos() {
    return registrosLidos;
  }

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

  @Override
  public String toString() {
    return nome;
  }
}
