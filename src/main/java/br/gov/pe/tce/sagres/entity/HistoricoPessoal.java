/*
 * Maps TCE.HISTORICO_PESSOAL: a dated change to one Servidor's personal data for a reference year
 * and month. It holds a municipality, an education level and a bank account (bank, account and
 * branch). The setters for those fields and for the date fire property changes through the
 * inherited changeSupport. The period, servidor and unit setters only assign. toString labels a
 * record by its servidor's name and the alteration date.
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
 * Histórico pessoal dos servidores (escolaridade, endereço, conta bancária).
 */
@Entity
@Table(name = "HISTORICO_PESSOAL", schema = "TCE")
@NamedQueries({
  // Selects the records of every servidor, ordered by id, with no filter.
  @NamedQuery(name = "HistoricoPessoal.orderById", query = "select e from HistoricoPessoal e order by id ")
})
public class HistoricoPessoal extends EntityTCE {

  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_HISTORICOPESSOAL", nullable = false)
  private Integer id;

  @Column(name = "DT_ANOREFERENCIA", nullable = false)
  private Short anoReferencia;

  @Column(name = "DT_MESREFERENCIA", nullable = false)
  private Short mesReferencia;

  // Required. Only the day part is persisted because of TemporalType.DATE, and toString prints
  // this value.
  @Column(name = "DT_ALTERACAO", nullable = false)
  @Temporal(TemporalType.DATE)
  private Date dataAlteracao;

  // A free-text municipality name of up to 50 characters, not a reference to a lookup table.
  @Column(name = "NO_MUNICIPIO", nullable = true, length = 50)
  private String municipio;

  @ManyToOne(targetEntity = TipoEscolaridade.class)
  @JoinColumn(name = "ID_TIPOESCOLARIDADE", referencedColumnName = "ID_TIPOESCOLARIDADE", nullable = true)
  private TipoEscolaridade tipoEscolaridade;

  /** Conta bancária do servidor (colunas ajustadas pelas migrações do MainFrame). */
  @ManyToOne(targetEntity = CodigoBanco.class)
  @JoinColumn(name = "ID_BANCO", referencedColumnName = "ID_BANCO", nullable = true)
  private CodigoBanco banco;

  // Account and branch are plain strings of 12 and 6 characters, so leading zeros and any
  // separator characters are kept exactly as given.
  @Column(name = "NU_CONTA", nullable = true, length = 12)
  private String conta;

  @Column(name = "NU_AGENCIA", nullable = true, length = 6)
  private String agencia;

  // Owning side of Servidor.historicoPessoalList. Because the join column is non-null, a record
  // cannot be saved without its servidor.
  @ManyToOne(targetEntity = Servidor.class)
  @JoinColumn(name = "ID_SERVIDOR", referencedColumnName = "ID_SERVIDOR", nullable = false)
  private Servidor servidor;

  @ManyToOne(targetEntity = UnidadeGestora.class)
  @JoinColumn(name = "ID_UGESTORA", referencedColumnName = "ID_UGESTORA", nullable = true)
  private UnidadeGestora unidadeGestora;

  public HistoricoPessoal() {}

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

  public Date getDataAlteracao() {
    return dataAlteracao;
  }

  public void setDataAlteracao(Date dataAlteracao) {
    Date antigo = this.dataAlteracao;
    this.dataAlteracao = dataAlteracao;
    changeSupport.firePropertyChange("dataAlteracao", antigo, dataAlteracao);
  }

  public String getMunicipio() {
    return municipio;
  }

  public void setMunicipio(String municipio) {
    String antigo = this.municipio;
    this.municipio = municipio;
    changeSupport.firePropertyChange("municipio", antigo, municipio);
  }

  public TipoEscolaridade getTipoEscolaridade() {
    return tipoEscolaridade;
  }

  public void setTipoEscolaridade(TipoEscolaridade tipoEscolaridade) {
    TipoEscolaridade antigo = this.tipoEscolaridade;
    this.tipoEscolaridade = tipoEscolaridade;
    changeSupport.firePropertyChange("tipoEscolaridade", antigo, tipoEscolaridade);
  }

  public CodigoBanco getBanco() {
    return banco;
  }

  // Fires "banco" with the old and new CodigoBanco. CodigoBanco does not override equals, so a
  // different instance for the same bank still counts as a change and fires.
  public void setBanco(CodigoBanco banco) {
    CodigoBanco antigo = this.banco;
    this.banco = banco;
    changeSupport.firePropertyChange("banco", antigo, banco);
  }

  public String getConta() {
    return conta;
  }

  public void setConta(String conta) {
    String antigo = this.conta;
    this.conta = conta;
    changeSupport.firePropertyChange("conta", antigo, conta);
  }

  public String getAgencia() {
    return agencia;
  }

  public void setAgencia(String agencia) {
    String antigo = this.agencia;
    this.agencia = agencia;
    changeSupport.firePropertyChange("agencia", antigo, agencia);
  }

  public Servidor getServidor() {
    return servidor;
  }

  // Plain assignment without an event. It must be set before persisting because the join column is
  // non-null.
  public void setServidor(Servidor servidor) {
    this.servidor = servidor;
  }

  public UnidadeGestora getUnidadeGestora() {
    return unidadeGestora;
  }

  public void setUnidadeGestora(UnidadeGestora unidadeGestora) {
    this.unidadeGestora = unidadeGestora;
  }

  // With a servidor, gives its name, " - " and the date; without one, only the date. The date
  // comes from Date.toString, not dd/MM/yyyy, and a null date prints as null.
  @Override
  public String toString() {
    return (servidor == null ? "" : servidor.getNome() + " - ") + dataAlteracao;
  }
}
