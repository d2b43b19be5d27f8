/*
 * Maps TCE.SERVIDOR_PENSIONISTA: one servidor or pensionista for a reference year and month,
 * identified by name, matrícula and CPF. It also holds documents, parents' data, professional
 * council data, origin servidor data, birth and death dates, two states and a functional
 * situation. The setters for these personal fields fire property changes through the inherited
 * changeSupport. setId, the period, the unit and the three list setters only assign. Dependente,
 * HistoricoFuncional and HistoricoPessoal each point back here through a servidor field, and the
 * three lists are the inverse views of those links.
 */
package br.gov.pe.tce.sagres.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Servidores e pensionistas da Unidade Gestora.
 */
@Entity
@Table(name = "SERVIDOR_PENSIONISTA", schema = "TCE")
@NamedQueries({
  // Loads every servidor ordered by id, without filtering by period or unit. With the default lazy
  // OneToMany fetch, the child lists are not loaded by this query.
  @NamedQuery(name = "Servidor.orderById", query = "select e from Servidor e order by id ")
})
public class Servidor extends EntityTCE {

  private static final long serialVersionUID = 1L;

  // The database assigns this identity key on insert, so it stays null on a new, unpersisted
  // instance.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_SERVIDOR", nullable = false)
  private Integer id;

  @Column(name = "DT_ANOREFERENCIA", nullable = false)
  private Short anoReferencia;

  @Column(name = "DT_MESREFERENCIA", nullable = false)
  private Short mesReferencia;

  // Name, matrícula and CPF are the required text fields, and together they form the toString
  // label.
  @Column(name = "NO_SERVIDOR", nullable = false, length = 100)
  private String nome;

  @Column(name = "NU_MATRICULA", nullable = false, length = 15)
  private String matricula;

  // Eleven characters, room for the CPF digits without mask. The mother's and father's CPF columns
  // have the same length but accept null.
  @Column(name = "NU_CPF", nullable = false, length = 11)
  private String cpf;

  // A single nullable character, stored as given with no check here.
  @Column(name = "FL_SEXO", nullable = true, length = 1)
  private String sexo;

  @Column(name = "NU_RG", nullable = true, length = 20)
  private String rg;

  @Column(name = "SG_ORGAOEMISSOR", nullable = true, length = 10)
  private String siglaEmissor;

  @Column(name = "NU_TITULOELEITOR", nullable = true, length = 15)
  private String tituloEleitor;

  @Column(name = "NU_CPFMAE", nullable = true, length = 11)
  private String cpfMae;

  @Column(name = "NO_MAE", nullable = true, length = 100)
  private String nomeMae;

  @Column(name = "NU_CPFPAI", nullable = true, length = 11)
  private String cpfPai;

  @Column(name = "NO_PAI", nullable = true, length = 100)
  private String nomePai;

  @Column(name = "NU_ORGAOCLASSE", nullable = true, length = 20)
  private String numeroOrgaoClasse;

  @Column(name = "NO_ORGAOCLASSE", nullable = true, length = 50)
  private String nomeOrgaoClasse;

  @Column(name = "NU_MATRICULASERVIDORORIGEM", nullable = true, length = 15)
  private String matriculaServidorOrigem;

  @Column(name = "NO_SERVIDORORIGEM", nullable = true, length = 100)
  private String nomeServidorOrigem;

  // Both dates are nullable and stored without time because of TemporalType.DATE. A null birth
  // date makes getDataNascimentoFormatada return an empty string.
  @Column(name = "DT_NASCIMENTO", nullable = true)
  @Temporal(TemporalType.DATE)
  private Date dataNascimento;

  @Column(name = "DT_OBITO", nullable = true)
  @Temporal(TemporalType.DATE)
  private Date dataObito;

  // Two separate ManyToOne links to the same CodigoUF table. uf uses column ID_UF and
  // ufOrgaoClasse uses ID_UFORGAOCLASSE, both referencing ID_UF, so each can name a different
  // state or be null.
  @ManyToOne(targetEntity = CodigoUF.class)
  @JoinColumn(name = "ID_UF", referencedColumnName = "ID_UF", nullable = true)
  private CodigoUF uf;

  @ManyToOne(targetEntity = CodigoUF.class)
  @JoinColumn(name = "ID_UFORGAOCLASSE", referencedColumnName = "ID_UF", nullable = true)
  private CodigoUF ufOrgaoClasse;

  /** Situação funcional; número 2 = pensionista (exige os dados do servidor de origem). */
  @ManyToOne(targetEntity = TipoSituacaoFuncional.class)
  @JoinColumn(name = "ID_TIPOSITUACAOFUNCIONAL", referencedColumnName = "ID_TIPOSITUACAOFUNCIONAL", nullable = true)
  private TipoSituacaoFuncional situacaoFuncional;

  // Optional unit link, assigned by its setter without firing an event.
  @ManyToOne(targetEntity = UnidadeGestora.class)
  @JoinColumn(name = "ID_UGESTORA", referencedColumnName = "ID_UGESTORA", nullable = true)
  private UnidadeGestora unidadeGestora;

  // Inverse side mapped by Dependente.servidor: adding to this list alone writes nothing, because
  // the foreign key follows each child's servidor field. The list is loaded lazily by default and
  // is null on a new instance until assigned.
  @OneToMany(mappedBy = "servidor")
  private List<Dependente> dependenteList;

  // The same inverse mapping for HistoricoFuncional, through its own servidor field.
  @OneToMany(mappedBy = "servidor")
  private List<HistoricoFuncional> historicoFuncionalList;

  @OneToMany(mappedBy = "servidor")
  private List<HistoricoPessoal> historicoPessoalList;

  public Servidor() {}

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

  // Each firing setter keeps the old value, assigns, then calls firePropertyChange with the
  // property name. That name must match the bean property so that binding paths such as nome
  // receive the event. Setting an equal non-null value fires nothing.
  public void setNome(String nome) {
    String antigo = this.nome;
    this.nome = nome;
    changeSupport.firePropertyChange("nome", antigo, nome);
  }

  public String getMatricula() {
    return matricula;
  }

  public void setMatricula(String matricula) {
    String antigo = this.matricula;
    this.matricula = matricula;
    changeSupport.firePropertyChange("matricula", antigo, matricula);
  }

  public String getCpf() {
    return cpf;
  }

  // Fires "cpf". No format or digit check happens here, so any string is accepted until it reaches
  // the database.
  public void setCpf(String cpf) {
    String antigo = this.cpf;
    this.cpf = cpf;
    changeSupport.firePropertyChange("cpf", antigo, cpf);
  }

  public String getSexo() {
    return sexo;
  }

  public void setSexo(String sexo) {
    String antigo = this.sexo;
    this.sexo = sexo;
    changeSupport.firePropertyChange("sexo", antigo, sexo);
  }

  public String getRg() {
    return rg;
  }

  public void setRg(String rg) {
    String antigo = this.rg;
    this.rg = rg;
    changeSupport.firePropertyChange("rg", antigo, rg);
  }

  public String getSiglaEmissor() {
    return siglaEmissor;
  }

  public void setSiglaEmissor(String siglaEmissor) {
    String antigo = this.siglaEmissor;
    this.siglaEmissor = siglaEmissor;
    changeSupport.firePropertyChange("siglaEmissor", antigo, siglaEmissor);
  }

  public String getTituloEleitor() {
    return tituloEleitor;
  }

  public void setTituloEleitor(String tituloEleitor) {
    String antigo = this.tituloEleitor;
    this.tituloEleitor = tituloEleitor;
    changeSupport.firePropertyChange("tituloEleitor", antigo, tituloEleitor);
  }

  public String getCpfMae() {
    return cpfMae;
  }

  public void setCpfMae(String cpfMae) {
    String antigo = this.cpfMae;
    this.cpfMae = cpfMae;
    changeSupport.firePropertyChange("cpfMae", antigo, cpfMae);
  }

  public String getNomeMae() {
    return nomeMae;
  }

  public void setNomeMae(String nomeMae) {
    String antigo = this.nomeMae;
    this.nomeMae = nomeMae;
    changeSupport.firePropertyChange("nomeMae", antigo, nomeMae);
  }

  public String getCpfPai() {
    return cpfPai;
  }

  public void setCpfPai(String cpfPai) {
    String antigo = this.cpfPai;
    this.cpfPai = cpfPai;
    changeSupport.firePropertyChange("cpfPai", antigo, cpfPai);
  }

  public String getNomePai() {
    return nomePai;
  }

  public void setNomePai(String nomePai) {
    String antigo = this.nomePai;
    this.nomePai = nomePai;
    changeSupport.firePropertyChange("nomePai", antigo, nomePai);
  }

  public String getNumeroOrgaoClasse() {
    return numeroOrgaoClasse;
  }

  public void setNumeroOrgaoClasse(String numeroOrgaoClasse) {
    String antigo = this.numeroOrgaoClasse;
    this.numeroOrgaoClasse = numeroOrgaoClasse;
    changeSupport.firePropertyChange("numeroOrgaoClasse", antigo, numeroOrgaoClasse);
  }

  public String getNomeOrgaoClasse() {
    return nomeOrgaoClasse;
  }

  public void setNomeOrgaoClasse(String nomeOrgaoClasse) {
    String antigo = this.nomeOrgaoClasse;
    this.nomeOrgaoClasse = nomeOrgaoClasse;
    changeSupport.firePropertyChange("nomeOrgaoClasse", antigo, nomeOrgaoClasse);
  }

  public String getMatriculaServidorOrigem() {
    return matriculaServidorOrigem;
  }

  // The matrícula and name of the origin servidor are nullable columns. These setters accept any
  // value regardless of situacaoFuncional.
  public void setMatriculaServidorOrigem(String matriculaServidorOrigem) {
    String antigo = this.matriculaServidorOrigem;
    this.matriculaServidorOrigem = matriculaServidorOrigem;
    changeSupport.firePropertyChange("matriculaServidorOrigem", antigo, matriculaServidorOrigem);
  }

  public String getNomeServidorOrigem() {
    return nomeServidorOrigem;
  }

  public void setNomeServidorOrigem(String nomeServidorOrigem) {
    String antigo = this.nomeServidorOrigem;
    this.nomeServidorOrigem = nomeServidorOrigem;
    changeSupport.firePropertyChange("nomeServidorOrigem", antigo, nomeServidorOrigem);
  }

  public Date getDataNascimento() {
    return dataNascimento;
  }

  public void setDataNascimento(Date dataNascimento) {
    Date antigo = this.dataNascimento;
    this.dataNascimento = dataNascimento;
    changeSupport.firePropertyChange("dataNascimento", antigo, dataNascimento);
  }

  /**
   * Data de nascimento no formato dd/MM/yyyy (coluna da tabela de servidores).
   */
  public String getDataNascimentoFormatada() {
    // Builds a new SimpleDateFormat on each call, so no formatter is shared between threads. A
    // birth date of 5 March 1990 gives "05/03/1990", and a null date gives an empty string instead
    // of an exception.
    return dataNascimento == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(dataNascimento);
  }

  public Date getDataObito() {
    return dataObito;
  }

  public void setDataObito(Date dataObito) {
    Date antigo = this.dataObito;
    this.dataObito = dataObito;
    changeSupport.firePropertyChange("dataObito", antigo, dataObito);
  }

  public CodigoUF getUf() {
    return uf;
  }

  // Fires "uf" with CodigoUF instances. CodigoUF does not override equals, so choosing another
  // instance of the same state still counts as a change.
  public void setUf(CodigoUF uf) {
    CodigoUF antigo = this.uf;
    this.uf = uf;
    changeSupport.firePropertyChange("uf", antigo, uf);
  }

  public CodigoUF getUfOrgaoClasse() {
    return ufOrgaoClasse;
  }

  public void setUfOrgaoClasse(CodigoUF ufOrgaoClasse) {
    CodigoUF antigo = this.ufOrgaoClasse;
    this.ufOrgaoClasse = ufOrgaoClasse;
    changeSupport.firePropertyChange("ufOrgaoClasse", antigo, ufOrgaoClasse);
  }

  public TipoSituacaoFuncional getSituacaoFuncional() {
    return situacaoFuncional;
  }

  public void setSituacaoFuncional(TipoSituacaoFuncional situacaoFuncional) {
    TipoSituacaoFuncional antigo = this.situacaoFuncional;
    this.situacaoFuncional = situacaoFuncional;
    changeSupport.firePropertyChange("situacaoFuncional", antigo, situacaoFuncional);
  }

  public UnidadeGestora getUnidadeGestora() {
    return unidadeGestora;
  }

  // Assigns without an event, unlike the personal-data setters.
  public void setUnidadeGestora(UnidadeGestora unidadeGestora) {
    this.unidadeGestora = unidadeGestora;
  }

  public List<Dependente> getDependenteList() {
    return dependenteList;
  }

  // Replaces the whole list reference without touching the servidor field of the dependents. The
  // stored relationship therefore changes only when each child's servidor is set.
  public void setDependenteList(List<Dependente> dependenteList) {
    this.dependenteList = dependenteList;
  }

  public List<HistoricoFuncional> getHistoricoFuncionalList() {
    return historicoFuncionalList;
  }

  public void setHistoricoFuncionalList(List<HistoricoFuncional> historicoFuncionalList) {
    this.historicoFuncionalList = historicoFuncionalList;
  }

  public List<HistoricoPessoal> getHistoricoPessoalList() {
    return historicoPessoalList;
  }

  public void setHistoricoPessoalList(List<HistoricoPessoal> historicoPessoalList) {
    this.historicoPessoalList = historicoPessoalList;
  }

  // Yields "nome (CPF cpf, matrícula matricula)". For example, nome X, CPF 12345678901 and
  // matrícula 77 give "X (CPF 12345678901, matrícula 77)". Null fields print as null.
  @Override
  public String toString() {
    return nome + " (CPF " + cpf + ", matrícula " + matricula + ")";
  }
}
