/*
 * Holds one payroll entry for a servant in a given position, payroll type, month and year, mapped
 * by JPA to TCE.FOLHA_PAGAMENTO, whose unique constraint covers exactly those five columns.
 * Several fields carry start and end positions through the project's own annotations, and
 * montaIdentificadorRegistro reads a fixed-width row at the same positions for the CPF, month and
 * year. Each monetary value exists twice: as a BigDecimal column and as transient formatted text.
 * getTipoFolha regenerates the text, and each text setter parses its input back into the number.
 * The same five key fields drive both equals and the duplicate-count query built by getNamedQuery.
 */
package br.gov.pe.tce.sagres.entity;

import br.gov.pe.tce.sagres.util.ColumnFlag;
import br.gov.pe.tce.sagres.util.FieldLink;
import br.gov.pe.tce.sagres.util.FixedField;
import br.gov.pe.tce.sagres.util.SumColumn;
import br.gov.pe.tce.sagres.util.TransientLink;
import br.gov.pi.tce.sagres.utils.FormatadorValor;

import java.math.BigDecimal;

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
import org.hibernate.validator.constraints.Range;

/**
 * orderById sorts by id. naoDeveExistir counts the rows that share the five unique-constraint
 * fields, so a nonzero count means saving this entry would break the constraint.
 */
@Entity
@Table(name = "FOLHA_PAGAMENTO", schema = "TCE", uniqueConstraints = {
	@UniqueConstraint(columnNames = { "id_Servidor", "id_Cargo", "id_TipoFolha", "dt_MesFolha", "dt_AnoFolha" })})
@NamedQueries(value = { @NamedQuery(name = "FolhaPagamento.orderById", query = "select e from FolhaPagamento e order by id "),
	@NamedQuery(name = "FolhaPagamento.naoDeveExistir", query = "select count(*) from FolhaPagamento obj where obj.servidor = :servidor "
		+ "and obj.cargo = :cargo and obj.tipoFolha = :tipoFolha and obj.mesFolha = :mesFolha and obj.anoFolha = :anoFolha")})
public class FolhaPagamento extends EntityTCE{
	
	private static long serialVersionUID = 115649461L;
	
    // The database identity column assigns this on insert, so a new entity holds the int default 0
    // until it is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @NotNull(message = "O Id é de preenchimento obrigatório.")
    @Column(name = "ID_FOLHAPAGAMENTO", nullable = false)
	private int id;
    
    // None of the three transient fields are persisted. inicializaTransientes fills them from the
    // associations, or their setters fill them directly; this one spans positions 7 to 21.
    @Transient
    @TransientLink(start = 7, end = 21, targetClass=Servidor.class, label = "matricula")
    private String matricula;
        
    @Transient
    @TransientLink(start = 22, end = 29, targetClass=Cargo.class, label = "numero")
    private String numeroCargo;
    
    // Positions 30 to 40 are the span montaIdentificadorRegistro reads with substring(29, 40),
    // which matches when positions count from one and include both ends.
    @Transient
    @TransientLink(start = 30, end = 40, targetClass=Servidor.class, label = "cpf")
    private String cpf;
    
    // Unlike anoFolha and mesFolha, the reference year and month have no position annotation and
    // no range check, so any non-null Short passes validation.
    @NotNull(message = "O ano de referência é de preenchimento obrigatório.")
    @Column(name = "DT_ANOREFERENCIA", nullable = false)
	private Short anoReferencia;
	
    @NotNull(message = "O mês de referência é de preenchimento obrigatório.")
    @Column(name = "DT_MESREFERENCIA", nullable = false)
	private Short mesReferencia;
	
    // Validation accepts 2000 to 2100 inclusive. Positions 43 to 46 are the four digits that
    // substring(42, 46) takes.
    @Range(min = 2000, max = 2100, message = "O ano informado é inválido")
    @NotNull(message = "O ano da folha é de preenchimento obrigatório.")
    @Column(name = "DT_ANOFOLHA", nullable = false)
    @FixedField(start = 43, end = 46, label = "Ano folha")
	private Integer anoFolha;
	
    // Validation accepts 1 to 12. Positions 41 to 42 are the two digits that substring(40, 42)
    // takes.
    @Range(min = 1, max = 12, message = "O mês informado é inválido")
    @NotNull(message = "O mês da folha é de preenchimento obrigatório.")
    @Column(name = "DT_MESFOLHA", nullable = false)
	@FixedField(start = 41, end = 42, label = "Mês folha")
	private Integer mesFolha;
	
    
    // This is the only optional amount. When it is null, getTipoFolha produces an empty
    // vencimentoBaseFormatado.
    @Column(name = "VL_VENCIMENTOBASE", nullable = true)
    @FixedField(start = 49, end = 64, label = "Vencimento base")
	private BigDecimal vencimentoBase;
	
    // Each amount spans sixteen positions: 49 to 64, 65 to 80 and 81 to 96.
    @NotNull(message = "O valor da remuneração total da folha é de preenchimento obrigatório.")
    @Column(name = "VL_REMUNERACAOTOTAL", nullable = false)
    @FixedField(start = 65, end = 80, label = "Remuneração total")
    @SumColumn()
	private BigDecimal remuneracaoTotal;
	
    @NotNull(message = "O valor da remuneração liquida da folha é de preenchimento obrigatório.")
    @Column(name = "VL_REMUNERACAOLIQUIDA", nullable = false)
    @FixedField(start = 81, end = 96, label = "Remuneração líquida")
    private BigDecimal remuneracaoLiquida;

    // Display text for the amounts, not persisted. getTipoFolha fills all three, and each setter
    // also overwrites its BigDecimal field when the text parses.
    @Transient
    private String vencimentoBaseFormatado;
    @Transient
    private String remuneracaoTotalFormatada;
    @Transient
    private String remuneracaoLiquidaFormatada;
    
	// Unlike servidor, cargo, tipoFolha and fonteRecurso, this association has no @NotNull, so
	// bean validation does not require it.
	@ManyToOne(targetEntity = UnidadeGestora.class, fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_UGESTORA", referencedColumnName = "ID_UGESTORA", nullable = false)
	@ForeignKey(name = "FK_FOLHAPAGAMENTO_UGESTORA")
	private UnidadeGestora unidadeGestora;
	
	// Part of the unique key, equals and the duplicate query. It is fetched lazily, so
	// inicializaTransientes may load it when reading its CPF and matricula.
	@NotNull(message = "O servidor é de preenchimento obrigatório.")
	@ManyToOne(targetEntity = Servidor.class, fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_SERVIDOR", referencedColumnName = "ID_SERVIDOR", nullable = false)
	@ForeignKey(name = "FK_FOLHAPAGAMENTO_SERVIDOR")
	@ColumnFlag
	private Servidor servidor;
    
	@NotNull(message = "O cargo é de preenchimento obrigatório.")
	@ManyToOne(targetEntity = Cargo.class, fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_CARGO", referencedColumnName = "ID_CARGO", nullable = false)
	@ForeignKey(name = "FK_FOLHAPAGAMENTO_CARGO")
	@ColumnFlag
	private Cargo cargo;
	
	// Reading this through getTipoFolha brings formatting side effects. equals reads the field
	// directly and so avoids them.
	@NotNull(message = "O tipo de folha é de preenchimento obrigatório.")
	@ManyToOne(targetEntity = TipoFolha.class, fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_TIPOFOLHA", referencedColumnName = "ID_TIPOFOLHA", nullable = false)
	@ForeignKey(name = "FK_FOLHAPAGAMENTO_TIPOFOLHA")
	@FieldLink(start = 47, end = 47, targetClass = Integer.class, sourceClass = TipoFolha.class)
	private TipoFolha tipoFolha;
	
	// Like tipoFolha, this maps a single position (48), but it is not part of the unique key or
	// equals.
	@NotNull(message = "O tipo de fonte de recurso é de preenchimento obrigatório.")
	@ManyToOne(targetEntity = TipoFonteRecurso.class, fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_TIPOFONTERECURSO", referencedColumnName = "ID_TIPOFONTERECURSO", nullable = false)
	@ForeignKey(name = "FK_FOLHAPAGAMENTO_TIPOFONTERECURSO")
	@FieldLink(start = 48, end = 48, targetClass = Integer.class, sourceClass = TipoFonteRecurso.class)
	private TipoFonteRecurso fonteRecurso;
	
    // Positions 97 to 99 follow the last amount, which ends at 96.
    @NotNull(message = "A carga horária é de preenchimento obrigatório.")
    @Column(name = "NU_CARGAHORARIA", nullable = false)
    @FixedField(start = 97, end = 99, label = "Carga horária semanal")
	private Integer cargaHoraria;
    
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public static void setSerialVersionUID(long aSerialVersionUID) {
    	serialVersionUID = aSerialVersionUID;
    }
    
    // Copies the position number, CPF and matricula from the associations into the transient
    // fields. A null association leaves its fields untouched rather than clearing them. Because
    // both associations are lazy, reading them may trigger a load.
    public void inicializaTransientes() {
        if (cargo != null) {
            numeroCargo = cargo.getNumero();
        }
        if (servidor != null) {
        	cpf = servidor.getCpf();
        	matricula = servidor.getMatricula();
        }
    }
    
    public FolhaPagamento() {
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }
    
    public Short getAnoReferencia(){
    	return this.anoReferencia;
    }

    public void setAnoReferencia(Short anoReferencia){
    	this.anoReferencia = anoReferencia;
    }

    public Short getMesReferencia(){
    	return this.mesReferencia;
    }

    public void setMesReferencia(Short mesReferencia){
    	this.mesReferencia = mesReferencia;
    }

    public Integer getAnoFolha() {
        return anoFolha;
    }

    public void setAnoFolha(Integer anoFolha) {
        this.anoFolha = anoFolha;
    }
    
    public Integer getMesFolha() {
        return mesFolha;
    }

    public void setMesFolha(Integer mesFolha) {
        this.mesFolha = mesFolha;
    }
    
    public BigDecimal getVencimentoBase() {
        return vencimentoBase;
    }

    public void setVencimentoBase(BigDecimal vencimentoBase) {
        this.vencimentoBase = vencimentoBase;
    }

    public BigDecimal getRemuneracaoTotal()  {
        return remuneracaoTotal;
    }

    public void setRemuneracaoTotal(BigDecimal remuneracaoTotal) {
        this.remuneracaoTotal = remuneracaoTotal;
    }

    public BigDecimal getRemuneracaoLiquida()  {
        return remuneracaoLiquida;
    }

    public void setRemuneracaoLiquida(BigDecimal remuneracaoLiquida) {
        this.remuneracaoLiquida = remuneracaoLiquida;
    }
    
    public UnidadeGestora getUnidadeGestora(){
    	return this.unidadeGestora;
    }

    public void setUnidadeGestora(UnidadeGestora unidadeGestora){
    	this.unidadeGestora = unidadeGestora;
    }
    
    public TipoFonteRecurso getFonteRecurso(){
    	return this.fonteRecurso;
    }

    public void setFonteRecurso(TipoFonteRecurso fonteRecurso){
    	this.fonteRecurso = fonteRecurso;
    }

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }
    
    public String getNumeroCargo() {
        return numeroCargo;
    }
    
    public void setNumeroCargo(String numeroCargo) {
        this.numeroCargo = numeroCargo;
    }
    
    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public Servidor getServidor() {
        return servidor;
    }

    public void setServidor(Servidor servidor) {
    	this.servidor = servidor;
    }
    
    public Cargo getCargo() {
        return cargo;
    }

    public void setCargo(Cargo cargo) {
        this.cargo = cargo;
    }

    public Integer getCargaHoraria() {
        return cargaHoraria;
    }

    public void setCargaHoraria(Integer cargaHoraria) {
        this.cargaHoraria = cargaHoraria;
    }
    
    // The cast throws ClassCastException for any other type. The method only binds the five key
    // parameters; the caller must run the query and read the count. Binding tipoFolha goes through
    // getTipoFolha, which also rebuilds and reparses that entity's formatted amounts.
    public Query getNamedQuery(Object obj, EntityManager em) {
    	FolhaPagamento entity = (FolhaPagamento) obj;
    	Query q = em.createNamedQuery("FolhaPagamento.naoDeveExistir");
    	q.setParameter("servidor", entity.getServidor());
    	q.setParameter("cargo", entity.getCargo());
    	q.setParameter("tipoFolha", entity.getTipoFolha());
    	q.setParameter("mesFolha", entity.getMesFolha());
    	q.setParameter("anoFolha", entity.getAnoFolha());
    	return q;
    }
    
    // Two entries are equal when year, month, payroll type, position and servant all match, the
    // same five fields as the unique constraint. Id and amounts are ignored, so an unsaved entry
    // equals a stored one with the same key. Using getClass rather than instanceof means a
    // subclass instance never equals a FolhaPagamento.
    @Override
    public boolean equals(Object obj) {
    	if (obj == null) {
    	    return false;
    	}
    	if (getClass() != obj.getClass()) {
    	    return false;
    	}
    	final FolhaPagamento other = (FolhaPagamento) obj;
        // The != test catches identical references and two nulls before equals runs. For Integer,
        // equals compares values.
        if (this.anoFolha != other.anoFolha && (this.anoFolha == null || !this.anoFolha.equals(other.anoFolha))) {
            return false;
        }
        if (this.mesFolha != other.mesFolha && (this.mesFolha == null || !this.mesFolha.equals(other.mesFolha))) {
            return false;
        }
        if (this.tipoFolha == null ? other.tipoFolha != null : !this.tipoFolha.equals(other.tipoFolha)) {
            return false;
        }
        if (this.cargo != other.cargo && (this.cargo == null || !this.cargo.equals(other.cargo))) {
            return false;
        }
        if (this.servidor != other.servidor && (this.servidor == null || !this.servidor.equals(other.servidor))) {
            return false;
        }
    	return true;
    }
    
    // For a row of at least 46 characters, this takes the CPF from indexes 29 to 39, the month
    // from 40 to 41 and the year from 42 to 45, giving for example " Id: CPF Servidor <11 chars>,
    // mês 03, ano 2015". A shorter or null row makes substring throw, and the catch returns the
    // raw row in brackets, which reads "Linha do Arquivo [null]" for null.
    public String montaIdentificadorRegistro(String row) {
    	try {
    	    return " Id: CPF Servidor " + row.substring(29, 40) + ", mês " + row.substring(40, 42) + ", ano " + row.substring(42, 46);
    	} catch (Exception ex) {
    	    return "Linha do Arquivo [" + row + "]";
    	}		
    }
    
    @Override
    public String toString() {
    	// A missing servant prints as null rather than throwing.
    	return  "Servidor: " + (this.getServidor() == null ? null : this.getServidor().getCpf()) + " mês: " + this.getMesFolha()
    		+ " ano:" + this.getAnoFolha();
    }

	// Besides returning tipoFolha, every call rebuilds the three formatted strings from the
	// current amounts through FormatadorValor.formatar and passes each one to its setter, which
	// parses it back into the BigDecimal field. A null amount yields an empty string, and the
	// setter then leaves the number null.
	public TipoFolha getTipoFolha() {
		String retornoVencimentoBase = "";
		if(vencimentoBase != null)
			retornoVencimentoBase =  FormatadorValor.formatar(vencimentoBase.toString());
		setVencimentoBaseFormatado(retornoVencimentoBase);
		String retornoRemuneracaoLiquida = "";
		if(remuneracaoLiquida != null)
			retornoRemuneracaoLiquida = FormatadorValor.formatar(remuneracaoLiquida.toString());
		setRemuneracaoLiquidaFormatada(retornoRemuneracaoLiquida);
		String retornoRemuneracaoTotal = "";
		if(remuneracaoTotal != null)
			retornoRemuneracaoTotal = FormatadorValor.formatar(remuneracaoTotal.toString());
		setRemuneracaoTotalFormatada(retornoRemuneracaoTotal);
		return tipoFolha;
	}

	public void setTipoFolha(TipoFolha tipoFolha) {
		this.tipoFolha = tipoFolha;
	}

	public String getVencimentoBaseFormatado() {
		return vencimentoBaseFormatado;
	}

	// Expects dots as thousands separators and a comma as the decimal mark. For "1.234,56",
	// removing the dots gives "1234,56", the comma becomes a point, and vencimentoBase becomes
	// 1234.56 while the text field keeps "1.234,56".
	public void setVencimentoBaseFormatado(String vencimentoBaseFormatado) {
		String original = vencimentoBaseFormatado;
		// Only space characters are stripped, so a string of tabs is not treated as blank and goes
		// on to the parse. Blank input clears the text but leaves vencimentoBase as it was.
		if(vencimentoBaseFormatado == null || vencimentoBaseFormatado.replaceAll(" ", "").equals("")){
			this.vencimentoBaseFormatado = "";
		}else{	
			try{
				vencimentoBaseFormatado = vencimentoBaseFormatado.replaceAll("\\.", "");
				vencimentoBaseFormatado = vencimentoBaseFormatado.replaceAll(",", ".");
				vencimentoBase = new BigDecimal(vencimentoBaseFormatado);
				// The original text, not the normalised one, is kept for display.
				this.vencimentoBaseFormatado = original;
			}catch(Exception e){
				// On unparsable text, such as "1,2,3", which becomes "1.2.3", both vencimentoBase
				// and the text field keep their earlier values.
				e.printStackTrace();
			}
		}
	}

	public String getRemuneracaoLiquidaFormatada() {
		return remuneracaoLiquidaFormatada;
	}

	// Uses the same normalisation as setVencimentoBaseFormatado, so "10,5" becomes 10.5. Blank
	// input clears only the text and leaves remuneracaoLiquida unchanged.
	public void setRemuneracaoLiquidaFormatada(String remuneracaoLiquidaFormatada) {
		String original = remuneracaoLiquidaFormatada;
		if(remuneracaoLiquidaFormatada == null || remuneracaoLiquidaFormatada.replaceAll(" ", "").equals("")){
			this.remuneracaoLiquidaFormatada = "";
		}else{		
			try{
				remuneracaoLiquidaFormatada = remuneracaoLiquidaFormatada.replaceAll("\\.", "");
				remuneracaoLiquidaFormatada = remuneracaoLiquidaFormatada.replaceAll(",", ".");
				remuneracaoLiquida = new BigDecimal(remuneracaoLiquidaFormatada);
				this.remuneracaoLiquidaFormatada = original;
			}catch(Exception e){
				e.printStackTrace();
				remuneracaoLiquida = null; // texto recusado: a validação do salvar acusa o valor em falta
			}
		}
	}

	public String getRemuneracaoTotalFormatada() {
		return remuneracaoTotalFormatada;
	}

	// Since getTipoFolha passes this setter the formatter's output, the amount survives that call
	// only if the output parses once the dots are removed and the comma becomes a point.
	public void setRemuneracaoTotalFormatada(String remuneracaoTotalFormatada) {
		String original = remuneracaoTotalFormatada;
		if(remuneracaoTotalFormatada == null || remuneracaoTotalFormatada.replaceAll(" ", "").equals("")){
			this.remuneracaoTotalFormatada = "";
		}else{		
			try{
				remuneracaoTotalFormatada = remuneracaoTotalFormatada.replaceAll("\\.", "");
				remuneracaoTotalFormatada = remuneracaoTotalFormatada.replaceAll(",", ".");
				remuneracaoTotal = new BigDecimal(remuneracaoTotalFormatada);
				this.remuneracaoTotalFormatada = original;
			}catch(Exception e){
				e.printStackTrace();
				remuneracaoTotal = null; // texto recusado: a validação do salvar acusa o valor em falta
			}
		}
	}
}
