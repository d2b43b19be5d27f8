/*
 * Seeds one complete, consistent servidor for reference month 01/2011 in a single transaction. Its
 * records are the administrative UG, lotação, cargo, servidor, functional and personal histories,
 * a dependent and one payroll row. Each record is persisted after the records it points to. The
 * lookup types come from tipo, which picks the row numbered 1 of each type table, so those tables
 * must already hold that row. The tests depend on these values: a net pay below the total, and
 * base pay equal to the cargo's 1234.56.
 */
package br.gov.pe.tce.sagres.validacao;

import br.gov.pe.tce.sagres.BaseTeste;
import br.gov.pe.tce.sagres.entity.Cargo;
import br.gov.pe.tce.sagres.entity.Dependente;
import br.gov.pe.tce.sagres.entity.FolhaPagamento;
import br.gov.pe.tce.sagres.entity.HistoricoFuncional;
import br.gov.pe.tce.sagres.entity.HistoricoPessoal;
import br.gov.pe.tce.sagres.entity.Lotacao;
import br.gov.pe.tce.sagres.entity.Servidor;
import br.gov.pe.tce.sagres.entity.UnidadeGestora;
import br.gov.pe.tce.sagres.entity.UnidadeGestoraAdm;
import br.gov.pe.tce.sagres.gui.MainFrame;

import java.math.BigDecimal;
import java.sql.Date;
import javax.persistence.EntityManager;

/** Apoio aos testes (não é teste): um servidor completo e correto na competência 01/2011. */
final class DadosCompetencia {

    private DadosCompetencia() {}

    static void gravar(UnidadeGestora ug) {
        EntityManager em = MainFrame.emf.createEntityManager();
        em.getTransaction().begin();
        // Declared short to match the reference setters, while setAnoFolha and setMesFolha take
        // plain ints.
        short ano = 2011, mes = 1;
        UnidadeGestoraAdm adm = BaseTeste.novaUGAdm(ug);
        em.persist(adm);
        Lotacao lotacao = new Lotacao();
        lotacao.setCodigo("LOT00001");
        lotacao.setNomeclatura("Secretaria de Educação");
        lotacao.setUnidadeGestoraAdm(adm);
        lotacao.setAnoReferencia(ano);
        lotacao.setMesReferencia(mes);
        em.persist(lotacao);
        Cargo cargo = BaseTeste.novoCargo();
        cargo.setVencimentoBase(new BigDecimal("1234.56"));
        cargo.setTipoVinculo(tipo(em, "TipoVinculo"));
        em.persist(cargo);
        Servidor servidor = BaseTeste.novoServidor(ug);
        servidor.setDataNascimento(Date.valueOf("1970-05-20"));
        servidor.setSituacaoFuncional(tipo(em, "TipoSituacaoFuncional"));
        em.persist(servidor);
        HistoricoFuncional funcional = new HistoricoFuncional();
        funcional.setServidor(servidor);
        funcional.setCargo(cargo);
        funcional.setLotacao(lotacao);
        funcional.setUnidadeGestora(ug);
        funcional.setAtoPessoal(tipo(em, "TipoAtoPessoal"));
        funcional.setRegimePrevidenciario(tipo(em, "TipoRegimePrevidenciario"));
        funcional.setRegimeTrabalho(tipo(em, "TipoRegimeTrabalho"));
        // The change date lies inside the reference month, as does the personal history's below.
        funcional.setDataAlteracao(Date.valueOf("2011-01-10"));
        funcional.setAnoReferencia(ano);
        funcional.setMesReferencia(mes);
        em.persist(funcional);
        HistoricoPessoal pessoal = new HistoricoPessoal();
        pessoal.setServidor(servidor);
        pessoal.setUnidadeGestora(ug);
        pessoal.setDataAlteracao(Date.valueOf("2011-01-10"));
        pessoal.setAnoReferencia(ano);
        pessoal.setMesReferencia(mes);
        em.persist(pessoal);
        Dependente dependente = new Dependente();
        dependente.setServidor(servidor);
        dependente.setUnidadeGestora(ug);
        dependente.setNome("João da Silva");
        // A CPF that RegrasTest shows is accepted.
        dependente.setCpfDependente("11144477735");
        // Both dependent dates fall before the reference month; the validator test moves them to
        // March 2011 to trigger its messages.
        dependente.setDataNascimento(Date.valueOf("2000-02-01"));
        dependente.setDataInclusao(Date.valueOf("2010-12-01"));
        dependente.setAnoReferencia(ano);
        dependente.setMesReferencia(mes);
        em.persist(dependente);
        FolhaPagamento folha = new FolhaPagamento();
        folha.setServidor(servidor);
        folha.setCargo(cargo);
        folha.setUnidadeGestora(ug);
        folha.setTipoFolha(tipo(em, "TipoFolha"));
        folha.setFonteRecurso(tipo(em, "TipoFonteRecurso"));
        folha.setAnoFolha(2011);
        folha.setMesFolha(1);
        folha.setCargaHoraria(40);
        folha.setVencimentoBase(new BigDecimal("1234.56"));
        folha.setRemuneracaoTotal(new BigDecimal("2000.00"));
        // The net pay stays below the 2000.00 total; the validator test raises it to 3000 to break
        // that.
        folha.setRemuneracaoLiquida(new BigDecimal("1500.50"));
        folha.setAnoReferencia(ano);
        folha.setMesReferencia(mes);
        em.persist(folha);
        em.getTransaction().commit();
        em.close();
    }

    /**
     * Runs "From <entity> where numero = 1" and casts to whatever type the caller's setter
     * expects. getSingleResult throws if there is no such row or more than one.
     */
    @SuppressWarnings("unchecked")
    private static <T> T tipo(EntityManager em, String entidade) {
        return (T) em.createQuery("From " + entidade + " where numero = 1").getSingleResult();
    }
}
