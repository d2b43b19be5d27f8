package br.gov.pe.tce.sagres.dao;

import br.gov.pe.tce.sagres.entity.Servidor;
import br.gov.pe.tce.sagres.gui.MainFrame;

/**
 * Persistência dos servidores e pensionistas (ServidorPanel e CadServidor).
 */
public class ServidorDao extends DaoBase<Servidor> {

    /** Edição de um servidor já gravado. */
    public boolean alterando;
    /** Exclusão pedida pelo "Remover", efetivada no "Salvar". */
    public boolean removendo;
    private Servidor selected;
    private String cpfOriginal;

    public Servidor getSelected() {
        return selected;
    }

    public void setSelected(Servidor selected) {
        this.selected = selected;
    }

    public void setAlterando(boolean alterando) {
        this.alterando = alterando;
    }

    public void setCpfOriginal(String cpfOriginal) {
        this.cpfOriginal = cpfOriginal;
    }

    public void marcarRemocao() {
        removendo = true;
    }

    /** Registra o servidor novo (só o da tela: um "Novo" abandonado não é gravado); é gravado no inserir(). */
    public void persistir() {
        if (!alterando && selected != null && selected.getId() == null) {
            descartarNovos();
            registrarNovo(selected);
        }
    }

    @Override
    protected void carimbar(Servidor servidor) {
        servidor.setAnoReferencia(getAnoReferencia());
        servidor.setMesReferencia(getMesReferencia());
        servidor.setUnidadeGestora(MainFrame.unidadeGestora);
    }

    public String validar() {
        String erro = validarComNovos(selected);
        erro = erro != null ? erro : exigir(selected.getNome(), "O nome");
        erro = erro != null ? erro : exigir(selected.getMatricula(), "A matr\u00edcula");
        erro = erro != null ? erro : exigir(selected.getCpf(), "O CPF");
        if (erro != null) {
            return erro;
        }
        int id = selected.getId() == null ? -1 : selected.getId();
        if (!selected.getCpf().equals(cpfOriginal)
                && contar("select count(s) from Servidor s where s.cpf = ?1 and s.id <> ?2", selected.getCpf(), id) > 0) {
            return "Aten\u00e7\u00e3o! J\u00e1 existe servidor ou pensionista cadastrado com este CPF.";
        }
        if (contar("select count(s) from Servidor s where s.matricula = ?1 and s.id <> ?2", selected.getMatricula(), id) > 0) {
            return "Aten\u00e7\u00e3o! J\u00e1 existe servidor ou pensionista cadastrado com esta matr\u00edcula.";
        }
        return null;
    }

    public void inserir() {
        efetivarMantendoTransacao();
    }

    /** Grava as alterações do servidor, que pode vir de outro EntityManager (ServidorPanel). */
    public void atualizar() {
        if (!em.contains(selected)) {
            selected = em.merge(selected);
        }
        efetivarMantendoTransacao();
    }

    public void excluir() {
        marcarExclusao(selected);
        efetivarMantendoTransacao();
    }

    /** CadServidor desfaz a transação ao fechar mesmo após uma falha: deixa uma transação ativa. */
    private void efetivarMantendoTransacao() {
        try {
            efetivar();
        } finally {
            if (!em.getTransaction().isActive()) {
                em.getTransaction().begin();
            }
        }
    }
}
