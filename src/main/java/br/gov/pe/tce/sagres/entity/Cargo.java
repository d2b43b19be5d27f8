/*
 * Maps TCE.CARGO: a cargo's code and name, an optional base salary and workload, optional links to
 * TipoVinculo and TipoEscolaridade, and the reference year and month. Setters of the editable
 * fields notify listeners through changeSupport with the old and new values. The base salary is
 * also exposed as pt-BR text, with a comma as the decimal mark, for the screen to edit.
 */
package br.gov.pe.tce.sagres.entity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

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

/**
 * Cargos da Unidade Gestora.
 */
@Entity
@Table(name = "CARGO", schema = "TCE")
@NamedQueries({
  // Returns every cargo in ascending id order.
  @NamedQuery(name = "Cargo.orderById", query = "select e from Cargo e order by id ")
})
public class Cargo extends EntityTCE {

  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_CARGO", nullable = false)
  private Integer id;

  // Reference year and month are NOT NULL and are set by CargoController.carimbar when a new cargo
  // is queued. Their setters fire no change event.
  @Column(name = "DT_ANOREFERENCIA", nullable = false)
  private Short anoReferencia;

  @Column(name = "DT_MESREFERENCIA", nullable = false)
  private Short mesReferencia;

  /** Código do cargo nos arquivos intermediários (8 caracteres). */
  @Column(name = "NU_CARGO", nullable = false, length = 8)
  private String numero;

  @Column(name = "NO_CARGO", nullable = false, length = 100)
  private String nome;

  // Optional base salary. The screen reaches it through vencimentoBaseFormatado, whose setter also
  // rewrites this field.
  @Column(name = "VL_VENCIMENTOBASE", nullable = true)
  private BigDecimal vencimentoBase;

  @Column(name = "NU_CARGAHORARIA", nullable = true)
  private Integer cargaHoraria;

  @ManyToOne(targetEntity = TipoVinculo.class)
  @JoinColumn(name = "ID_TIPOVINCULO", referencedColumnName = "ID_TIPOVINCULO", nullable = true)
  private TipoVinculo tipoVinculo;

  @ManyToOne(targetEntity = TipoEscolaridade.class)
  @JoinColumn(name = "ID_TIPOESCOLARIDADE", referencedColumnName = "ID_TIPOESCOLARIDADE", nullable = true)
  private TipoEscolaridade tipoEscolaridade;

  public Cargo() {}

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

  public String getNumero() {
    return numero;
  }

  public void setNumero(String numero) {
    // The previous value is kept so the event carries both the old and the new value. The other
    // editable setters follow the same pattern.
    String antigo = this.numero;
    this.numero = numero;
    changeSupport.firePropertyChange("numero", antigo, numero);
  }

  public String getNome() {
    return nome;
  }

  public void setNome(String nome) {
    String antigo = this.nome;
    this.nome = nome;
    changeSupport.firePropertyChange("nome", antigo, nome);
  }

  public BigDecimal getVencimentoBase() {
    return vencimentoBase;
  }

  public void setVencimentoBase(BigDecimal vencimentoBase) {
    BigDecimal antigo = this.vencimentoBase;
    this.vencimentoBase = vencimentoBase;
    changeSupport.firePropertyChange("vencimentoBase", antigo, vencimentoBase);
  }

  /**
   * Vencimento base no formato "1.234,56" (o campo da tela é ligado a esta propriedade).
   */
  public String getVencimentoBaseFormatado() {
    if (vencimentoBase == null) {
      return "";
    }
    // Groups thousands with a dot and always shows two decimals after a comma: 1234.5 gives
    // "1.234,50".
    return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR"))).format(vencimentoBase);
  }

  /**
   * Converte o texto "1.234,56" para o vencimento base (texto vazio: sem vencimento).
   */
  public void setVencimentoBaseFormatado(String vencimentoBaseFormatado) {
    // The old text is captured before the value changes, so the event reports text, not numbers.
    String antigo = getVencimentoBaseFormatado();
    if (vencimentoBaseFormatado == null || vencimentoBaseFormatado.trim().equals("")) {
      vencimentoBase = null;
    } else {
      try {
        // Drops the dots and turns the comma into a decimal point: " 1.234,56 " becomes "1234.56",
        // that is, 1234.56.
        vencimentoBase = new BigDecimal(vencimentoBaseFormatado.trim().replaceAll("\\.", "").replaceAll(",", "."));
      } catch (NumberFormatException e) {
        // Text that cannot be parsed leaves the previous value in place, and the event below still
        // fires.
        e.printStackTrace();
      }
    }
    // The new value is re-formatted, so typing "1234,5" reports "1.234,50".
    changeSupport.firePropertyChange("vencimentoBaseFormatado", antigo, getVencimentoBaseFormatado());
  }

  public Integer getCargaHoraria() {
    return cargaHoraria;
  }

  public void setCargaHoraria(Integer cargaHoraria) {
    Integer antigo = this.cargaHoraria;
    this.cargaHoraria = cargaHoraria;
    changeSupport.firePropertyChange("cargaHoraria", antigo, cargaHoraria);
  }

  public TipoVinculo getTipoVinculo() {
    return tipoVinculo;
  }

  public void setTipoVinculo(TipoVinculo tipoVinculo) {
    TipoVinculo antigo = this.tipoVinculo;
    this.tipoVinculo = tipoVinculo;
    changeSupport.firePropertyChange("tipoVinculo", antigo, tipoVinculo);
  }

  public TipoEscolaridade getTipoEscolaridade() {
    return tipoEscolaridade;
  }

  public void setTipoEscolaridade(TipoEscolaridade tipoEscolaridade) {
    TipoEscolaridade antigo = this.tipoEscolaridade;
    this.tipoEscolaridade = tipoEscolaridade;
    changeSupport.firePropertyChange("tipoEscolaridade", antigo, tipoEscolaridade);
  }

  @Override
  public String toString() {
    // Text shown for the cargo: its code, a dash and its name.
    return numero + " - " + nome;
  }
}
