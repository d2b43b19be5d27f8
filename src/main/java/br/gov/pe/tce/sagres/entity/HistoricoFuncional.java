/*
 * Maps one row of TCE.HISTORICO_FUNCIONAL, which ties a Servidor, a TipoAtoPessoal and a movement
 * date to a cargo, a lotação, two regime types and an optional inactivation reason. Position
 * annotations on the fields give 1-based, inclusive spans that together cover columns 7 to 61 of a
 * fixed-width input line. The same triple of servidor, movement date and act type identifies a
 * record in three places: the table's unique constraint, equals, and the count query built by
 * getNamedQuery. inicializaTransientes copies codes from loaded associations into the
 * non-persisted string fields, and montaIdentificadorRegistro labels a raw line for messages.
 */
package br.gov.pe.tce.sagres.entity;

import br.gov.pe.tce.sagres.util.ColumnFlag;
import br.gov.pe.tce.sagres.util.FixedField;
import br.gov.pe.tce.sagres.util.FieldLink;
import br.gov.pe.tce.sagres.util.TransientLink;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.ForeignKey;

/**
 * The persistent class for the HISTORICO_FUNCIONAL database table.
 * 
 */
@Entity
@Table(name = "HISTORICO_FUNCIONAL", schema = "TCE", uniqueConstraints = @UniqueConstraint(columnNames = { "id_servidor", "dt_movimentacao", "id_tipoatopessoal" }))
@NamedQueries({
  // naoDeveExistir, the next entry, counts rows with the same servidor, act type and movement
  // date, so a result of 0 means the triple is not stored yet.
  @NamedQuery(name = "HistoricoFuncional.orderById", query = "select e from HistoricoFuncional e order by id "),
  @NamedQuery(name = "HistoricoFuncional.naoDeveExistir", query = "select count(*) from HistoricoFuncional obj where obj.servidor = :servidor and obj.atoPessoal = :tipoAtoPessoal and obj.dataAlteracao = :dataAlteracao")
})
public class HistoricoFuncional extends EntityTCE 
{
  private static long serialVersionUID = 115649461L;

  // The database identity column assigns this on insert, so a new instance holds 0 until it is
  // persisted; being a primitive int, it is never null.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @NotNull(message = "O Id é de preenchimento obrigatório.")
  @Column(name = "ID_HISTORICOFUNCIONAL", nullable = false)
  private int id;

  @NotNull(message = "O ano de referência é de preenchimento obrigatório.")
  @Column(name = "DT_ANOREFERENCIA", nullable = false)
  private Short anoReferencia;

  @NotNull(message = "O mês de referência é de preenchimento obrigatório.")
  @Column(name = "DT_MESREFERENCIA", nullable = false)
  private Short mesReferencia;

  // Columns 43 to 50, which is 8 characters. The column type is TIMESTAMP and equals compares the
  // whole Date, so two values that differ only in time of day do not match.
  @NotNull(message = "A data de movimentação é de preenchimento obrigatório.")
  @Column(name = "DT_MOVIMENTACAO", nullable = false)
  @Temporal(TemporalType.TIMESTAMP)
  @FixedField(start = 43, end = 50, label = "Data da movimentação funcional")
  private Date dataAlteracao;

  @NotNull(message = "O número da liquidação é de preenchimento obrigatório.")
  @Column(name = "NU_LIQUIDACAO", nullable = false)
  private int liquidacao;

  // Not persisted; columns 7 to 21 (15 characters), the same span that montaIdentificadorRegistro
  // reads with substring(6, 21).
  @Transient
  @TransientLink(start = 7, end = 21, targetClass = Servidor.class, label = "matricula")
  private String matricula;

  // Columns 22 to 32 (11 characters), read in montaIdentificadorRegistro as substring(21, 32).
  @Transient
  @TransientLink(start = 22, end = 32, targetClass = Servidor.class, label = "cpf")
  private String cpf;

  // Columns 33 to 40 (8 characters), linked to Cargo's numero, which inicializaTransientes copies
  // back from cargo.
  @Transient
  @TransientLink(start = 33, end = 40, targetClass = Cargo.class, label = "numero")
  private String codigoCargo;

  // Columns 53 to 60 (8 characters), the same width as Lotacao.codigo, which inicializaTransientes
  // copies back from lotacao.
  @Transient
  @TransientLink(start = 53, end = 60, targetClass = Lotacao.class, label = "codigo")
  private String codigoLotacao;

  @NotNull(message = "O servidor é de preenchimento obrigatório.")
  @ManyToOne(targetEntity = Servidor.class, fetch = FetchType.LAZY)
  @JoinColumn(name = "ID_SERVIDOR", referencedColumnName = "ID_SERVIDOR", nullable = false)
  @ForeignKey(name = "FK_HISTORICOFUNCIONAL_SERVIDOR")
  @ColumnFlag
  private Servidor servidor;

  // Unlike the other required links, this one has no NotNull check and no position annotation,
  // although its join column is declared non-null.
  @ManyToOne(targetEntity = UnidadeGestora.class, fetch = FetchType.LAZY)
  @JoinColumn(name = "ID_UGESTORA", referencedColumnName = "ID_UGESTORA", nullable = false)
  @ForeignKey(name = "FK_HISTORICOFUNCIONAL_UGESTORA")
  private UnidadeGestora unidadeGestora;

  // Columns 41 to 42, read as an Integer; this is the third member of the identity triple.
  @NotNull(message = "O ato pessoal é de preenchimento obrigatório.")
  @ManyToOne(targetEntity = TipoAtoPessoal.class, fetch = FetchType.LAZY)
  @JoinColumn(name = "ID_TIPOATOPESSOAL", referencedColumnName = "ID_TIPOATOPESSOAL", nullable = false)
  @ForeignKey(name = "FK_HISTORICOFUNCIONAL_TIPOATOPESSOAL")
  @FieldLink(start = 41, end = 42, sourceClass = TipoAtoPessoal.class, targetClass = Integer.class)
  private TipoAtoPessoal atoPessoal;

  @NotNull(message = "O cargo é de preenchimento obrigatório.")
  @ManyToOne(targetEntity = Cargo.class, fetch = FetchType.LAZY)
  @JoinColumn(name = "ID_CARGO", referencedColumnName = "ID_CARGO", nullable = false)
  @ForeignKey(name = "FK_HISTORICOFUNCIONAL_CARGO")
  @ColumnFlag
  private Cargo cargo;

  @NotNull(message = "A lotação é de preenchimento obrigatório.")
  @ManyToOne(targetEntity = Lotacao.class, fetch = FetchType.LAZY)
  @JoinColumn(name = "ID_LOTACAO", referencedColumnName = "ID_LOTACAO", nullable = false)
  @ForeignKey(name = "FK_HISTORICOFUNCIONAL_LOTACAO")
  @ColumnFlag
  private Lotacao lotacao;

  // A single character at column 51, read as an Integer.
  @NotNull(message = "O tipo de regime previdenciário é de preenchimento obrigatório.")
  @ManyToOne(targetEntity = TipoRegimePrevidenciario.class, fetch = FetchType.LAZY)
  @JoinColumn(name = "ID_TIPOREGIMEPREVIDENCIARIO", referencedColumnName = "ID_TIPOREGIMEPREVIDENCIARIO", nullable = false)
  @ForeignKey(name = "FK_HISTORICOFUNCIONAL_TIPOREGIMEPREVIDENCIARIO")
  @FieldLink(start = 51, end = 51, sourceClass = TipoRegimePrevidenciario.class, targetClass = Integer.class)
  private TipoRegimePrevidenciario regimePrevidenciario;

  // The only association whose join column may be null and whose position annotation has required
  // = false, so a blank column 61 can leave it unset.
  @ManyToOne(targetEntity = TipoMotivoInativacao.class, fetch = FetchType.LAZY)
  @JoinColumn(name = "ID_TIPOMOTIVOINATIVACAO", referencedColumnName = "ID_TIPOMOTIVOINATIVACAO", nullable = true)
  @ForeignKey(name = "FK_HISTORICOFUNCIONAL_TIPOMOTIVOINATIVACAO")
  @FieldLink(start = 61, end = 61, sourceClass = TipoMotivoInativacao.class, targetClass = Integer.class, required = false)
  private TipoMotivoInativacao motivoInativacao;

  // A single character at column 52, read as an Integer.
  @NotNull(message = "O tipo de regime de trabalho é de preenchimento obrigatório.")
  @ManyToOne(targetEntity = TipoRegimeTrabalho.class, fetch = FetchType.LAZY)
  @JoinColumn(name = "ID_TIPOREGIMETRABALHO", referencedColumnName = "ID_TIPOREGIMETRABALHO", nullable = false)
  @ForeignKey(name = "FK_HISTORICOFUNCIONAL_TIPOREGIMETRABALHO")
  @FieldLink(start = 52, end = 52, sourceClass = TipoRegimeTrabalho.class, targetClass = Integer.class)
  private TipoRegimeTrabalho regimeTrabalho;

  // These getters run on lazily fetched associations, so calling this method may make them load. A
  // null association leaves its transient field unchanged rather than clearing it.
  public void inicializaTransientes() 
  {
    if (cargo != null) {
      codigoCargo = cargo.getNumero();
    }
    if (lotacao != null) {
      codigoLotacao = lotacao.getCodigo();
    }
    if (servidor != null) {
      cpf = servidor.getCpf();
      matricula = servidor.getMatricula();
    }
  }

  public int getId() 
  {
    return this.id;
  }

  public void setId(int id) 
  {
    this.id = id;
  }

  public Short getAnoReferencia() 
  {
    return anoReferencia;
  }

  public void setAnoReferencia(Short anoReferencia) 
  {
    this.anoReferencia = anoReferencia;
  }

  public Short getMesReferencia() 
  {
    return mesReferencia;
  }

  public void setMesReferencia(Short mesReferencia) 
  {
    this.mesReferencia = mesReferencia;
  }

  public Date getDataAlteracao() 
  {
    return this.dataAlteracao;
  }

  public void setDataAlteracao(Date dataHoraAlteracao) 
  {
    this.dataAlteracao = dataHoraAlteracao;
  }

  public int getLiquidacao() 
  {
    return this.liquidacao;
  }

  public void setLiquidacao(int liquidacao) 
  {
    this.liquidacao = liquidacao;
  }

  public Servidor getServidor() {
    return servidor;
  }

  public void setServidor(Servidor servidor) 
  {
    this.servidor = servidor;
  }

  public UnidadeGestora getUnidadeGestora() 
  {
    return this.unidadeGestora;
  }

  public void setUnidadeGestora(UnidadeGestora unidadeGestora) 
  {
    this.unidadeGestora = unidadeGestora;
  }

  public TipoAtoPessoal getAtoPessoal() 
  {
    return this.atoPessoal;
  }

  public void setAtoPessoal(TipoAtoPessoal atoPessoal) 
  {
    this.atoPessoal = atoPessoal;
  }

  public Cargo getCargo() 
  {
    return cargo;
  }

  public void setCargo(Cargo cargo) 
  {
    this.cargo = cargo;
  }

  public Lotacao getLotacao() 
  {
    return lotacao;
  }

  public void setLotacao(Lotacao lotacao) 
  {
    this.lotacao = lotacao;
  }

  public TipoRegimePrevidenciario getRegimePrevidenciario() 
  {
    return this.regimePrevidenciario;
  }

  public void setRegimePrevidenciario(TipoRegimePrevidenciario tipoRegimePrevidenciario) 
  {
    this.regimePrevidenciario = tipoRegimePrevidenciario;
  }

  public TipoMotivoInativacao getMotivoInativacao() 
  {
    return motivoInativacao;
  }

  public void setMotivoInativacao(TipoMotivoInativacao tipoMotivoInativacao) 
  {
    this.motivoInativacao = tipoMotivoInativacao;
  }

  public TipoRegimeTrabalho getRegimeTrabalho() 
  {
    return regimeTrabalho;
  }

  public void setRegimeTrabalho(TipoRegimeTrabalho tipoRegimeTrabalho) 
  {
    this.regimeTrabalho = tipoRegimeTrabalho;
  }

  public String getCpf() 
  {
    return cpf;
  }

  public void setCpf(String cpf) 
  {
    this.cpf = cpf;
  }

  public String getMatricula() 
  {
    return matricula;
  }

  public void setMatricula(String matricula) 
  {
    this.matricula = matricula;
  }

  public String getCodigoCargo() 
  {
    return codigoCargo;
  }

  public void setCodigoCargo(String codigoCargo) 
  {
    this.codigoCargo = codigoCargo;
  }

  public String getCodigoLotacao() 
  {
    return codigoLotacao;
  }

  public void setCodigoLotacao(String codigoLotacao) 
  {
    this.codigoLotacao = codigoLotacao;
  }

  // Compares only servidor, dataAlteracao and atoPessoal, each null-safely, so two records with
  // different ids are equal when that triple matches. The getClass test rejects subclasses.
  @Override
  public boolean equals(Object obj) 
  {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    HistoricoFuncional other = (HistoricoFuncional) obj;
    if (servidor == null ? other.servidor != null : !servidor.equals(other.servidor)) {
      return false;
    }
    if (dataAlteracao == null ? other.dataAlteracao != null : 
      !dataAlteracao.equals(other.dataAlteracao)) {
      return false;
    }
    if (atoPessoal == null ? other.atoPessoal != null : !atoPessoal.equals(other.atoPessoal)) {
      return false;
    }
    return true;
  }

  // The parameters are read from obj, not from this, and a non-HistoricoFuncional argument throws
  // ClassCastException. The query returns the count of stored rows that match the entity's
  // identity triple.
  public Query getNamedQuery(Object obj, EntityManager em) {
      HistoricoFuncional entity = (HistoricoFuncional) obj;
      Query q = em.createNamedQuery("HistoricoFuncional.naoDeveExistir");
      q.setParameter("servidor", entity.getServidor());
      q.setParameter("dataAlteracao", entity.getDataAlteracao());
      q.setParameter("tipoAtoPessoal", entity.getAtoPessoal());
      return q;
  }
  
  // The offsets are 0-based and end-exclusive. For example, substring(21, 32) returns line
  // characters 22 to 32, which is the cpf span.
  public String montaIdentificadorRegistro(String row) {
      try {
          return " Id: CPF Servidor " + row.substring(21, 32) +
                  ", matrícula " + row.substring(6, 21) +
                  ", Data Movimentação " + row.substring(42, 50);
      } catch (Exception ex) {
          // A line shorter than 50 characters makes substring throw, and so does a null row, which
          // prints here as "null".
          return "Linha do Arquivo [" + row + "]";
      }
  }

  @Override
  public String toString() {
    // The formatter is created on every call, so no SimpleDateFormat instance is shared between
    // threads. A null servidor or date prints as "null".
    java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("dd/MM/yyyy");
    return "Servidor: " + (this.getServidor() == null ? null : this.getServidor().getCpf())
        + " Data Movimentação: " + (this.getDataAlteracao() == null ? null : dateFormat.format(this.getDataAlteracao()));
  }
  
}
