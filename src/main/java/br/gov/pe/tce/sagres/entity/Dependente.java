/*
 * Maps TCE.DEPENDENTE: a dependent of one Servidor for a reference year and month. It holds a
 * name, an optional CPF, birth and inclusion dates and an optional kinship type. The setters for
 * name, CPF, both dates and kinship fire property changes through the inherited changeSupport. The
 * reference period, the owning Servidor and the UnidadeGestora are set without events. Servidor
 * reaches these rows through its dependenteList mapping.
 */
package br.gov.pe.tce.sagres.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Dependentes dos servidores.
 */
@Entity
@Table(name = "DEPENDENTE", schema = "TCE")
@NamedQueries({
  // Returns the dependents of every servidor sorted by id, with no filter by period or unit.
  @NamedQuery(name = "Dependente.orderById", query = "select e from Dependente e order by id ")
})
public class Dependente extends EntityTCE {

  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_DEPENDENTE", nullable = false)
  private Integer id;

  @Column(name = "DT_ANOREFERENCIA", nullable = false)
  private Short anoReferencia;

  @Column(name = "DT_MESREFERENCIA", nullable = false)
  private Short mesReferencia;

  @Column(name = "NO_DEPENDENTE", nullable = false, length = 100)
  private String nome;

  // Eleven characters, the digit count of a CPF without punctuation. Unlike the servidor's own
  // CPF, this column accepts null.
  @Column(name = "NU_CPFDEPENDENTE", nullable = true, length = 11)
  private String cpfDependente;

  // Both dates are required. TemporalType.DATE stores only the calendar day, so any time of day in
  // the Date is dropped on save.
  @Column(name = "DT_NASCIMENTO", nullable = false)
  @Temporal(TemporalType.DATE)
  private Date dataNascimento;

  @Column(name = "DT_INCLUSAO", nullable = false)
  @Temporal(TemporalType.DATE)
  private Date dataInclusao;

  // The kinship type is optional, and a null relacaoParentesco leaves its column null.
  @ManyToOne(targetEntity = TipoRelacaoParentesco.class)
  @JoinColumn(name = "ID_TIPORELACAOPARENTESCO", referencedColumnName = "ID_TIPORELACAOPARENTESCO", nullable = true)
  private TipoRelacaoParentesco relacaoParentesco;

  // Owning side of Servidor.dependenteList: this join column, not the list, decides which servidor
  // a row belongs to, and it must not be null.
  @ManyToOne(targetEntity = Servidor.class)
  @JoinColumn(name = "ID_SERVIDOR", referencedColumnName = "ID_SERVIDOR", nullable = false)
  private Servidor servidor;

  @ManyToOne(targetEntity = UnidadeGestora.class)
  @JoinColumn(name = "ID_UGESTORA", referencedColumnName = "ID_UGESTORA", nullable = true)
  private UnidadeGestora unidadeGestora;

  public Dependente() {}

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Short getAnoReferencia() {
    return anoReferencia;
  }

  public void setAnoReferencia(Short anoReferencia) {
    this.anoReferencia = anoReferencia;
  }

  public Short getMesReferencia() {
    return mesReferencia;
  }

  public void setMesReferencia(Short mesReferencia) {
    this.mesReferencia = mesReferencia;
  }

  public String getNome() {
    return nome;
  }

  public void setNome(String nome) {
    String antigo = this.nome;
    this.nome = nome;
    changeSupport.firePropertyChange("nome", antigo, nome);
  }

  public String getCpfDependente() {
    return cpfDependente;
  }

  // The old CPF is captured before assignment so listeners receive both values. Setting an equal
  // non-null CPF again fires nothing.
  public void setCpfDependente(String cpfDependente) {
    String antigo = this.cpfDependente;
    this.cpfDependente = cpfDependente;
    changeSupport.firePropertyChange("cpfDependente", antigo, cpfDependente);
  }

  public Date getDataNascimento() {
    return dataNascimento;
  }

  public void setDataNascimento(Date dataNascimento) {
    Date antigo = this.dataNascimento;
    this.dataNascimento = dataNascimento;
    changeSupport.firePropertyChange("dataNascimento", antigo, dataNascimento);
  }

  public Date getDataInclusao() {
    return dataInclusao;
  }

  public void setDataInclusao(Date dataInclusao) {
    Date antigo = this.dataInclusao;
    this.dataInclusao = dataInclusao;
    changeSupport.firePropertyChange("dataInclusao", antigo, dataInclusao);
  }

  public TipoRelacaoParentesco getRelacaoParentesco() {
    return relacaoParentesco;
  }

  public void setRelacaoParentesco(TipoRelacaoParentesco relacaoParentesco) {
    TipoRelacaoParentesco antigo = this.relacaoParentesco;
    this.relacaoParentesco = relacaoParentesco;
    changeSupport.firePropertyChange("relacaoParentesco", antigo, relacaoParentesco);
  }

  public Servidor getServidor() {
    return servidor;
  }

  // Assigns without firing an event, so a bound component showing the servidor does not refresh
  // when it changes.
  public void setServidor(Servidor servidor) {
    this.servidor = servidor;
  }

  public UnidadeGestora getUnidadeGestora() {
    return unidadeGestora;
  }

  public void setUnidadeGestora(UnidadeGestora unidadeGestora) {
    this.unidadeGestora = unidadeGestora;
  }

  // Returns nome directly, so it is null for a dependent not yet named.
  @Override
  public String toString() {
    return nome;
  }
}
