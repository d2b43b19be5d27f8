/*
 * Runs consistency checks over the payroll records of one reference month and year and returns one
 * criticism message per failed rule. The constructor fixes an EntityManager and a managing unit.
 * Each private check queries one entity type filtered by that unit's anoReferencia and
 * mesReferencia, then tests each row. For every failure it adds a message that embeds the record's
 * toString() and names the Informes screen where the record can be corrected. validar runs the
 * checks in a fixed order and joins their lists, so an empty result means every check passed.
 */
package br.gov.pe.tce.sagres.validacao;

import br.gov.pe.tce.sagres.util.CpfValidator;
import br.gov.pe.tce.sagres.entity.Cargo;
import br.gov.pe.tce.sagres.entity.Dependente;
import br.gov.pe.tce.sagres.entity.FolhaPagamento;
import br.gov.pe.tce.sagres.entity.HistoricoFuncional;
import br.gov.pe.tce.sagres.entity.HistoricoPessoal;
import br.gov.pe.tce.sagres.entity.Servidor;
import br.gov.pe.tce.sagres.entity.UnidadeGestora;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

/**
 * Keeps no state between calls besides the two constructor arguments, so validar can be called
 * again and each call queries the database afresh.
 */
public class CriticasValidator {

	/**
	 * Every check sends its own query through this EntityManager.
	 */
	private EntityManager entityManager;
	/**
	 * Supplies the anoReferencia and mesReferencia that filter every top-level query.
	 */
	private UnidadeGestora unidadeGestora;
	
	/**
	 * Both arguments are required; a null for either raises IllegalArgumentException, so the
	 * checks use the fields without testing them.
	 */
	public CriticasValidator(EntityManager em, UnidadeGestora ug) {
		super();
		this.entityManager = em;
		this.unidadeGestora = ug;
	
		if(em == null){
			throw new IllegalArgumentException("O EntityManager não pode ser nulo.");
		}
		
		if(ug == null){
			throw new IllegalArgumentException("A unidade gestora não pode ser nula.");
		}
		
	}
	
	/**
	 * Runs the checks in this order: cargo, servidor, histórico funcional, histórico pessoal,
	 * dependente, folha de pagamento. The combined list keeps the messages in that order.
	 */
	public List<String> validar(){
		
		List<String> listaCriticas = new ArrayList<String>();
		
		//valida os cargos
		listaCriticas.addAll(this.validarCargo());
		// Progress marker printed to standard output after each check; it does not affect the
		// result.
		System.out.println("validarCargo-Ok");
		
		// The emptiness test looks at the whole accumulated list, not at the last group. Once any
		// criticism exists, a "\n" separator follows every later group, even an empty one. If
		// cargo gives two messages and servidor none, the list holds the two messages followed by
		// two separators. No separator follows the last group.
		if(!listaCriticas.isEmpty())
			listaCriticas.add("\n");
		
		//valida os servidores
		listaCriticas.addAll(this.validarServidor());
		System.out.println("validarServidor-Ok");
		
		if(!listaCriticas.isEmpty())
			listaCriticas.add("\n");
		
		//valida o hstorico funcional
		listaCriticas.addAll(this.validarHistoricoFuncional());
		System.out.println("validarHistoricoFuncional-Ok");
		
		if(!listaCriticas.isEmpty())
			listaCriticas.add("\n");
		
		//valida o hstorico pessoal
		listaCriticas.addAll(this.validarHistoricoPessoal());
		System.out.println("validarHistoricoPessoal-Ok");
		
		if(!listaCriticas.isEmpty())
			listaCriticas.add("\n");
		
		//valida os dependentes
		listaCriticas.addAll(this.validarDependente());
		System.out.println("validarDependente-Ok");
		
		if(!listaCriticas.isEmpty())
			listaCriticas.add("\n");
		
		//valida a folha de pagamento
		listaCriticas.addAll(this.validarFolhaPagamento());
		System.out.println("validarFolhaPagamento-Ok");
		
		return listaCriticas;
	
	}
	
	/**
	 * Flags each cargo of the period whose tipo de vínculo requires a vencimento base while none
	 * is set. Cargos without a tipo de vínculo are never flagged.
	 */
	private List<String> validarCargo(){
		
		List<String> listaCriticas = new ArrayList<String>();
		
		// The unit's period values are concatenated into the query text, so only rows matching
		// both the year and the month come back.
		List<Cargo> resultados = entityManager.createQuery("From Cargo where anoReferencia = " + this.unidadeGestora.getAnoReferencia() + 
									    " and mesReferencia = " + this.unidadeGestora.getMesReferencia() ).getResultList();
		
		for (Cargo cargo : resultados) {
		
			if(cargo != null){
			
				//vencimento base
				if((cargo.getTipoVinculo() != null) && (cargo.getTipoVinculo().isExigeVencimentoBase())){
					
					if(cargo.getVencimentoBase() == null){
						
						listaCriticas.add(
								"O vencimento base para o cargo (" + cargo.toString() + ") não foi informado. " +
								"Para corrigir acesse Informes >> Cargo");
						
					}
					
				}
			
			}
			
		}
		
		return listaCriticas;
		
	}
	
	/**
	 * Checks that each histórico funcional's dataAlteracao is not later than its own reference
	 * month and year, and not before 1900. The branches form an else-if chain, so a record gets at
	 * most one message.
	 */
	private List<String> validarHistoricoFuncional(){
		
		List<String> listaCriticas = new ArrayList<String>();
		
		List<HistoricoFuncional> resultados = entityManager.createQuery("From HistoricoFuncional where anoReferencia = " + this.unidadeGestora.getAnoReferencia() + 
									    " and mesReferencia = " + this.unidadeGestora.getMesReferencia() ).getResultList();
		
		for (HistoricoFuncional historicoFuncional : resultados) {
			
			if(historicoFuncional != null){
				
				//Mês/ano da movimentação tem que ser <= mês/ano de competência 
				if(historicoFuncional.getDataAlteracao().getYear() + 1900 > historicoFuncional.getAnoReferencia()){
					
					listaCriticas.add(
							"O mês e ano da data de movimentação do histórico funcional (" + historicoFuncional.toString() + ") tem que ser menor ou igual ao mês e ano de competência. " +
							"Para corrigir acesse Informes >> Servidor");
					
					
				}else if((historicoFuncional.getDataAlteracao().getMonth()+1 > historicoFuncional.getMesReferencia()) && (historicoFuncional.getDataAlteracao().getYear() +1900) == (historicoFuncional.getAnoReferencia())){
					
					listaCriticas.add(
							"O mês e ano da data de movimentação do histórico funcional (" + historicoFuncional.toString() + ") tem que ser menor ou igual ao mês e ano de competência. " +
							"Para corrigir acesse Informes >> Servidor");
					
				}else if((historicoFuncional.getDataAlteracao().getYear() + 1900) < 1900){
					
					listaCriticas.add(
							"O ano da data de movimentação do histórico funcional (" + historicoFuncional.toString() + ") tem que ser maior que 1900. " +
							"Para corrigir acesse Informes >> Servidor");
					
				}
				
			}
			
		}
		
		return listaCriticas;
		
	}
	
	/**
	 * Checks each folha de pagamento of the period. The rules are independent ifs, so one record
	 * can produce several messages.
	 */
	private List<String> validarFolhaPagamento(){
		
		List<String> listaCriticas = new ArrayList<String>();
		
		List<FolhaPagamento> resultados = entityManager.createQuery("From FolhaPagamento where anoReferencia = " + this.unidadeGestora.getAnoReferencia() + 
									    " and mesReferencia = " + this.unidadeGestora.getMesReferencia() ).getResultList();
		
		for (FolhaPagamento folhaPagamento : resultados) {
			
			if(folhaPagamento != null){
				
				//Ano da folha tem que ser <= ano de competência do arquivo
				if((folhaPagamento.getAnoFolha() != null) && (folhaPagamento.getAnoFolha() > folhaPagamento.getAnoReferencia())){
					
					listaCriticas.add(
							"O ano da folha (" + folhaPagamento.toString() + ") é maior que o ano de competência. " +
							"Para corrigir acesse Informes >> Folha Pagamento");
					
				}
				
				//O ano da folha não pode ser < 1900
				if((folhaPagamento.getAnoFolha() != null) && (folhaPagamento.getAnoFolha() < 1900)){
					
					listaCriticas.add(
							"O ano da folha (" + folhaPagamento.toString() + ") é inválido. " +
							"Para corrigir acesse Informes >> Folha Pagamento");
					
				}
				
				//O mês da folha tem que ser <= mês de competência do arquivo
				if((folhaPagamento.getMesFolha() != null) && (folhaPagamento.getAnoFolha() != null) &&
				   (folhaPagamento.getMesFolha() > folhaPagamento.getMesReferencia()) && (folhaPagamento.getAnoFolha() >= folhaPagamento.getAnoReferencia())){
					
					listaCriticas.add(
							"O mês da folha (" + folhaPagamento.toString() + ") é maior que o mês de competência. " +
							"Para corrigir acesse Informes >> Folha Pagamento");
					
				}
			
				//Vencimento base -> Cargo.TipoVinculo.exigeVencimentoBase
				if((folhaPagamento.getCargo()!=null) && (folhaPagamento.getCargo().getTipoVinculo()!=null) && (folhaPagamento.getCargo().getTipoVinculo().isExigeVencimentoBase())){
					
					if (folhaPagamento.getVencimentoBase() == null) {
						
						//Se o tipo de vínculo do cargo exige vencimento base, então o vencimentoBase é obrigatório
						listaCriticas.add("O vencimento base da folha ("+ folhaPagamento.toString() + ") é obrigatório. " +
											"Para corrigir acesse Informes >> Folha Pagamento");
						
					}
					
				}
				
				//A remuneração líquida não pode ser maior que a total
				if((folhaPagamento.getRemuneracaoLiquida()!= null) && (folhaPagamento.getRemuneracaoTotal()!= null) && 
				   (folhaPagamento.getRemuneracaoLiquida().compareTo(folhaPagamento.getRemuneracaoTotal()) > 0)){
					
					listaCriticas.add(
							"A remuneração líquida da folha (" + folhaPagamento.toString() + ") é maior que a remuneração total. " +
							"Para corrigir acesse Informes >> Folha Pagamento");
					
				}
				
			}
			
		}
		
		return listaCriticas;
		
	}
	
	/**
	 * Applies the same rules, in the same else-if order as validarHistoricoFuncional, to the
	 * dataAlteracao of each histórico pessoal.
	 */
	private List<String> validarHistoricoPessoal(){
		
		List<String> listaCriticas = new ArrayList<String>();
		
		List<HistoricoPessoal> resultados = entityManager.createQuery("From HistoricoPessoal where anoReferencia = " + this.unidadeGestora.getAnoReferencia() + 
									    " and mesReferencia = " + this.unidadeGestora.getMesReferencia() ).getResultList();
		
		for (HistoricoPessoal historicoPessoal : resultados) {
			
			if(historicoPessoal != null){
				
				//Mês/ano da alteração tem que ser <= mês/ano de competência 
				if(historicoPessoal.getDataAlteracao().getYear() + 1900 > historicoPessoal.getAnoReferencia()){
					
					listaCriticas.add(
							"O mês e ano da data de alteração do histórico pessoal (" + historicoPessoal.toString() + ") tem que ser menor ou igual ao mês e ano de competência. " +
							"Para corrigir acesse Informes >> Servidor");
					
					
				}else if((historicoPessoal.getDataAlteracao().getMonth()+1 > historicoPessoal.getMesReferencia()) && (historicoPessoal.getDataAlteracao().getYear() +1900) == (historicoPessoal.getAnoReferencia())){
					
					listaCriticas.add(
							"O mês e ano da data de alteração do histórico pessoal (" + historicoPessoal.toString() + ") tem que ser menor ou igual ao mês e ano de competência. " +
							"Para corrigir acesse Informes >> Servidor");
					
				}else if((historicoPessoal.getDataAlteracao().getYear() + 1900) < 1900){
					
					listaCriticas.add(
							"O ano da data de movimentação do histórico pessoal (" + historicoPessoal.toString() + ") tem que ser maior que 1900. " +
							"Para corrigir acesse Informes >> Servidor");
					
				}

			}
			
		}		
		
		return listaCriticas;
		
	}
	
	/**
	 * Runs three queries: servidores of the period with no histórico pessoal, those with no
	 * histórico funcional, and all servidores of the period for field checks. One servidor can
	 * appear in messages from all three.
	 */
	private List<String> validarServidor(){
		List<String> listaCriticas = new ArrayList<String>();	
		
		/**	Todo servidor deve ter pelo menos um registro de histórico funcional e pessoal */
		
		// Deve possuir pelo menos um registro de histórico pessoal
		
		List<Servidor> servidorSemHistoricoPessoal = entityManager.createQuery(""
				+ "From Servidor s "
				+ "where s.anoReferencia = " + this.unidadeGestora.getAnoReferencia() +
				" and s.mesReferencia = " + this.unidadeGestora.getMesReferencia() + 
				" and not exists "
				+ "(select  h "
				+ "from HistoricoPessoal h "
				+ "where h.servidor.id = s.id) ").getResultList();	
		// The not exists subquery matches histories only by servidor id and does not filter their
		// period, so a history from any month counts.
		for (Servidor servidor : servidorSemHistoricoPessoal) {
		
			listaCriticas.add(
					"O servidor (" + servidor.toString() + ") não tem nenhum registro de histórico pessoal. " +
					"Para corrigir acesse Informes >> Servidor");
			
		}		
		
		// Deve possuir pelo menos um registro de histórico funcional
		
		List<Servidor> servidorSemHistoricoFuncional = entityManager.createQuery(""
				+ "From Servidor s "
				+ "where s.anoReferencia = " + this.unidadeGestora.getAnoReferencia() +
				" and s.mesReferencia = " + this.unidadeGestora.getMesReferencia() + 
				" and not exists "
				+ "(select  h "
				+ "from HistoricoFuncional h "
				+ "where h.servidor.id = s.id)").getResultList();		
		// Uses the same query shape against HistoricoFuncional. Its messages follow the histórico
		// pessoal ones.
		for (Servidor servidor : servidorSemHistoricoFuncional) {
		
			listaCriticas.add(
					"O servidor (" + servidor.toString() + ") não tem nenhum registro de histórico funcional. " +
					"Para corrigir acesse Informes >> Servidor");
			
		}		

		
		// Returns every servidor of the period, including those already reported above.
		List<Servidor> resultados = entityManager.createQuery("From Servidor where anoReferencia = " + this.unidadeGestora.getAnoReferencia() + 
									    " and mesReferencia = " + this.unidadeGestora.getMesReferencia() ).getResultList();
		
		for (Servidor servidor : resultados) {
		
			if(servidor != null){
				
			
				//Matrícula e nome do servidor que originou -> SituacaoFuncional.numero=2
				if(servidor.getSituacaoFuncional() != null){
					
					// When the situação funcional number is 2, both the origin matrícula and nome
					// must be filled. Null and "" both count as missing, and one missing field is
					// enough to fail.
					if( (servidor.getSituacaoFuncional().getNumero() == 2) && 
						(servidor.getMatriculaServidorOrigem() == null || servidor.getMatriculaServidorOrigem().equals("") || 
						 servidor.getNomeServidorOrigem() == null || servidor.getNomeServidorOrigem().equals("")) ){
						
						
						listaCriticas.add("A matrícula e o nome do servidor que originou o benefício do servidor (" + servidor.toString() + ") não foram informados. "+
								"Para corrigir acesse Informes >> Servidor");
						
					}else if( (servidor.getSituacaoFuncional().getNumero() != 2) && (
							  (servidor.getMatriculaServidorOrigem() != null && !servidor.getMatriculaServidorOrigem().equals("")) || 
							  (servidor.getNomeServidorOrigem() != null && !servidor.getNomeServidorOrigem().equals(""))) ){
						
						// For any other number, a filled value in either origin field triggers
						// this message. A servidor without a situação funcional skips both rules.
						listaCriticas.add("A matrícula e o nome do servidor que originou o benefíco do servidor (" + servidor.toString() + ") não podem ser informados. "+
								"Para corrigir acesse Informes >> Servidor");
						
					}
					
				}
				
			
				//CPF é válido
				if(!CpfValidator.isValido(servidor.getCpf())){
					
					// The servidor's own CPF always goes to CpfValidator. The mother's and
					// father's CPFs below are validated only when they are non-null and non-empty.
					listaCriticas.add("O CPF informado para o servidor (" + servidor.toString() + ") é inválido. " +
										"Para corrigir acesse Informes >> Servidor");
					
				}
				
				//CPF da mãe válido
				if((servidor.getCpfMae() != null) && !(servidor.getCpfMae().equals("")) && !CpfValidator.isValido(servidor.getCpfMae())){
					
					listaCriticas.add("O CPF informado para a mãe do servidor (" + servidor.toString() + ") é inválido. " +
										"Para corrigir acesse Informes >> Servidor");
					
				}
				
				//CPF do pai válido
				if((servidor.getCpfPai() != null) && !(servidor.getCpfPai().equals("")) && !CpfValidator.isValido(servidor.getCpfPai())){
					
					listaCriticas.add("O CPF informado para o pai do servidor (" + servidor.toString() + ") é inválido. " +
										"Para corrigir acesse Informes >> Servidor");
					
				}
				
				//O ano da data de nascimento do servidor não pode ser < 1900
				if(((servidor.getDataNascimento().getYear()+1900) < 1900)){
					
					// Uses the same +1900 conversion as the history checks, applied to the birth
					// year.
					listaCriticas.add("O ano da data de nascimento do servidor (" + servidor.toString() + ") tem que ser maior que 1900. " +
										"Para corrigir acesse Informes >> Servidor");
					
				}
				
				//O ano da data de obito do servidor não pode ser < 1900
				if((servidor.getDataObito() != null) && ((servidor.getDataObito().getYear()+1900) < 1900)){
					
					listaCriticas.add("O ano da data de óbito do servidor (" + servidor.toString() + ") tem que ser maior que 1900. " +
										"Para corrigir acesse Informes >> Servidor");
					
				}
				
				
				//dataObito >= dataNascimento
				if((servidor.getDataObito() != null) && (servidor.getDataObito().getTime() < servidor.getDataNascimento().getTime())){
					
					// Death-date rules are skipped when dataObito is null. The comparison uses
					// getTime(), so only a death strictly earlier than birth fails; the same
					// instant passes.
					listaCriticas.add("A data de óbito do servidor (" + servidor.toString() + ") é menor que a data de nascimento. " +
										"Para corrigir acesse Informes >> Servidor");
					
				}
			}
			
		}
		
		return listaCriticas;
		
	}
	
	/**
	 * Checks each dependente of the period. The rules are independent ifs, so one record can
	 * collect several messages.
	 */
	private List<String> validarDependente(){
		
		List<String> listaCriticas = new ArrayList<String>();
		
		List<Dependente> resultados = entityManager.createQuery("From Dependente where anoReferencia = " + this.unidadeGestora.getAnoReferencia() + 
									    " and mesReferencia = " + this.unidadeGestora.getMesReferencia() ).getResultList();
		
		for (Dependente dependente : resultados) {
		
			if(dependente != null){
			
				//CPF é válido
				if(!CpfValidator.isValido(dependente.getCpfDependente())){
					// The CPF goes to CpfValidator with no emptiness test, unlike the optional
					// parent CPFs of a servidor.
					listaCriticas.add("O CPF informado para o dependente (" + dependente.toString() + ") é inválido. " +
										"Para corrigir acesse Informes >> Manter Dependente");
				}
				
				
				//A data de nascimento do dependente tem que ser menor ou igual ao mês/ano de competência
				if((dependente.getDataNascimento().getMonth()+1 > dependente.getMesReferencia()) && (dependente.getDataNascimento().getYear()+1900 == dependente.getAnoReferencia())){
					
					// The month rule applies only within the reference year. A birth in May 2016
					// against reference 2015/3 adds only the year message below.
					listaCriticas.add("O mês da data de nascimento do dependente (" + dependente.toString() + ") é maior que o mês de competência. " +
										"Para corrigir acesse Informes >> Servidor");
					
				}
				
				if(dependente.getDataNascimento().getYear()+1900 > dependente.getAnoReferencia()){
					
					listaCriticas.add("O ano da data de nascimento do dependente (" + dependente.toString() + ") é maior que o ano de competência. " +
										"Para corrigir acesse Informes >> Servidor");					
					
				}
				
				
				//O ano da data de nascimento do dependente não pode ser < 1900
				if((dependente.getDataNascimento().getYear()+1900) < 1900){
					
					listaCriticas.add("O ano da data de nascimento do dependente (" + dependente.toString() + ") tem que ser maior que 1900. " +
										"Para corrigir acesse Informes >> Servidor");					
					
				}
				
				//Data de inclusão do dependente tem que ser menor ou igual ao mes/ano de competência
				if((dependente.getDataInclusao().getMonth()+1 > dependente.getMesReferencia()) && (dependente.getDataInclusao().getYear()+1900 == dependente.getAnoReferencia())){
					
					// Compares the inclusion date with the dependente's own reference fields. The
					// month counts only when the years are equal.
					listaCriticas.add("O mês da data de inclusão do dependente (" + dependente.toString() + ") é maior que o mês de competência . " +
										"Para corrigir acesse Informes >> Servidor");					
					
				}
				
				//O ano da data de inclusão do dependente não pode ser < 1900
				if((dependente.getDataInclusao().getYear()+1900) < 1900){
					
					listaCriticas.add("O ano da data de inclusão do dependente (" + dependente.toString() + ") tem que ser maior que 1900. " +
										"Para corrigir acesse Informes >> Servidor");					
					
				}
				
				
				//A data de inclusão do dependente tem que ser menor ou igual ao mes/ano de competência da unidade gestora
				if((dependente.getDataInclusao() != null) && 
				   (dependente.getDataInclusao().getMonth()+1 > dependente.getUnidadeGestora().getMesReferencia()) && 
				   (dependente.getDataInclusao().getYear()+1900 >= dependente.getUnidadeGestora().getAnoReferencia())){
					
					// These two rules compare the inclusion date with the dependente's unidade
					// gestora reference, and the month test uses >= on the year. An inclusion in
					// May 2016 against a unit reference of 2015/3 therefore adds both this month
					// message and the year message.
					listaCriticas.add("O mês da data de inclusão do dependente (" + dependente.toString() + ") é maior que o mês de competência. " +
										"Para corrigir acesse Informes >> Servidor");					
					
				}
				
				if((dependente.getDataInclusao() != null) && ((dependente.getDataInclusao().getYear()+1900) > dependente.getUnidadeGestora().getAnoReferencia())){
					
					listaCriticas.add("O ano da data de inclusão do dependente (" + dependente.toString() + ") é maior que o ano de competência. " +
										"Para corrigir acesse Informes >> Servidor");					
					
				}
				
				//A data de inclusão não pode ser anterior à data de nascimento
				if(dependente.getDataInclusao().getTime() < dependente.getDataNascimento().getTime()){
					
					// Uses getTime(), so an inclusion at the same instant as birth passes and only
					// a strictly earlier inclusion is flagged.
					listaCriticas.add("A data de inclusão do dependente (" + dependente.toString() + ") é menor que a data de nascimento. " +
							"Para corrigir acesse Informes >> Servidor");					
					
				}
				
			}
		
		}
				
		// The list holds only this method's messages; validar adds the separators.
		return listaCriticas;
	}
	
}
