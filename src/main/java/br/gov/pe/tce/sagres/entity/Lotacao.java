/*
 * Maps one row of TCE.LOTACAO, a coded, named unit that belongs to a UnidadeGestoraAdm. The codigo
 * and nomeclatura fields carry 1-based column spans of a fixed-width input line, and numeroUGAdm
 * carries the span that links the row to its UnidadeGestoraAdm. codigo is the unique key: the
 * table constraint is on it, getNamedQuery counts rows by it, and montaIdentificadorRegistro
 * quotes it from the raw line.
 */
package br.gov.pe.tce.sagres.entity;

import br.gov.pe.tce.sagres.util.ColumnFlag;
import br.gov.pe.tce.sagres.util.FixedField;
import br.gov.pe.tce.sagres.util.TransientLink;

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
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Class que representa as lotações.
 */
@Entity
@Table(name = "LOTACAO", schema = "TCE", uniqueConstraints = @UniqueConstraint(columnNames = { "nu_codigo" }))
@NamedQueries({
  // naoDeveExistir, the next entry, counts rows that already hold the given codigo, so a count
  // above 0 means the code is already stored.
  @NamedQuery(name = "Lotacao.orderById", query = "select e from Lotacao e order by id "),
  @NamedQuery(name = "Lotacao.naoDeveExistir", query = "select count(*) from Lotacao obj where obj.codigo = :codigo")
})
public class Lotacao extends EntityTCE {

  private static long serialVersionUID = 115649461L;

  /**
   * Attributos
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @NotNull(message = "O Id da lotação é de preenchimento obrigatório.")
  @Column(name = "ID_LOTACAO", nullable = false)
  private int id;

  /**
   * Ano de referência de inserção do objeto na base de dados.
   */
  @NotNull(message = "O ano de referência da lotação é de preenchimento obrigatório.")
  @Column(name = "DT_ANOREFERENCIA", nullable = false)
  private Short anoReferencia;

  /**
   * Mês de referência de inserção do objeto na base de dados.
   */
  @NotNull(message = "O mês de referência da lotação é de preenchimento obrigatório.")
  @Column(name = "DT_MESREFERENCIA", nullable = false)
  private Short mesReferencia;

  // Columns 7 to 14 span exactly 8 characters, which matches both the Length limit and the column
  // length.
  @NotEmpty(message = "O Código de identificação da lotação é de preenchimento obrigatório.")
  @Length(max = 8, message = "O Código de identificção da lotação deve ter no máximo 8 caracteres.")
  @Column(name = "NU_CODIGO", nullable = false, length = 8)
  @FixedField(start = 7, end = 14, label = "Código de identificação da Lotação")
  private String codigo;

  // Columns 15 to 64 span 50 characters, which matches the Length limit of 50.
  @NotEmpty(message = "O nome da lotação é de preenchimento obrigatório.")
  @Length(max = 50, message = "O nome da lotação deve ter no máximo 50 caracteres.")
  @Column(name = "DE_LOTACAO", nullable = false, length = 50)
  @FixedField(start = 15, end = 64, label = "Nomenclatura da Lotação")
  private String nomeclatura;

  /**
   * Uma lotação está associada a uma unidade gestora.
   */
  @NotNull(message = "A Unidade Gestora é de preenchimento obrigatório.")
  @ManyToOne(targetEntity = UnidadeGestoraAdm.class, fetch = FetchType.LAZY)
  @JoinColumn(name = "ID_UGESTORAADM", referencedColumnName = "ID_UGESTORAADM", nullable = true)
  @ForeignKey(name = "FK_UO_UN_GESTORA_ADM")
  @ColumnFlag
  private UnidadeGestoraAdm unidadeGestoraAdm;

  // Not persisted; columns 65 to 70 (6 characters). inicializaTransientes fills it from the loaded
  // unidadeGestoraAdm.
  @Transient
  @TransientLink(start = 65, end = 70, targetClass = UnidadeGestoraAdm.class, label = "numeroUGAdm")
  private String numeroUGAdm;

  public static long getSerialVersionUID() {
    return serialVersionUID;
  }

  public static void setSerialVersionUID(long aSerialVersionUID) {
    serialVersionUID = aSerialVersionUID;
  }

  // JPA requires a no-argument constructor because this class also declares one with arguments.
  public Lotacao() {}

  /**
   * The method is used to carry tranient properties from the real properties.
   */
  public void inicializaTransientes() {
    // When unidadeGestoraAdm is null, numeroUGAdm keeps whatever value it had before.
    if (unidadeGestoraAdm != null) {
      numeroUGAdm = unidadeGestoraAdm.getNumeroUGAdm();
    }
  }
  
  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public Short getAnoReferencia() {
    return this.anoReferencia;
  }

  public void setAnoReferencia(Short anoReferencia) {
    this.anoReferencia = anoReferencia;
  }

  public Short getMesReferencia() {
    return this.mesReferencia;
  }

  public void setMesReferencia(Short mesReferencia) {
    this.mesReferencia = mesReferencia;
  }

  public String getCodigo() {
    return codigo;
  }

  public void setCodigo(String codigo) {
    this.codigo = codigo;
  }

  public String getNomeclatura() {
    return nomeclatura;
  }

  public void setNomeclatura(String nomeclatura) {
    this.nomeclatura = nomeclatura;
  }

  public UnidadeGestoraAdm getUnidadeGestoraAdm() {
    return unidadeGestoraAdm;
  }

  public void setUnidadeGestoraAdm(UnidadeGestoraAdm newUnidadeGestoraAdm) {
    this.unidadeGestoraAdm = newUnidadeGestoraAdm;
  }

  // Leaves unidadeGestoraAdm and numeroUGAdm null, so both must be set separately before the
  // NotNull check on unidadeGestoraAdm passes.
  public Lotacao(int id, Short anoReferencia, Short mesReferencia, String codigo, String nomeclatura) {
    this.id = id;
    this.anoReferencia = anoReferencia;
    this.mesReferencia = mesReferencia;
    this.codigo = codigo;
    this.nomeclatura = nomeclatura;
  }

  public String getNumeroUGAdm() {
    return numeroUGAdm;
  }

  public void setNumeroUGAdm(String numeroUGAdm) {
    this.numeroUGAdm = numeroUGAdm;
  }

  @Override
  public String toString() 
  {
    // Returns null when nomeclatura has not been set.
    return (this.getNomeclatura());
  }

  /**
   * Utilizar qualquer campo que seja identificador único
   * da classe para os registros em operações ligadas a
   * detectar duplicidades nos registros (objects entity)
   */
  public Query getNamedQuery(Object obj, EntityManager em) 
  {
      // The code is read from obj, not from this, and a non-Lotacao argument throws
      // ClassCastException.
      Lotacao entity = (Lotacao) obj;
      Query q = em.createNamedQuery("Lotacao.naoDeveExistir");
      q.setParameter("codigo", entity.getCodigo());
      return q;
  }

  /**
   * Função auxiliar para montar uma discritiva do registro que
   * esteja sendo importado
   */
  public String montaIdentificadorRegistro(String row) 
  {
      // Lotacao
      try {
          // substring(6, 14) returns line characters 7 to 14, the codigo span. A shorter or null
          // row throws, and the catch then quotes the raw line instead.
          return " Id: Lotação " + row.substring(6, 14);
      } catch (Exception ex) {
          return "Linha do Arquivo [" + row + "]";
      }
  }
}
