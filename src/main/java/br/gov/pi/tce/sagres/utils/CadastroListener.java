package br.gov.pi.tce.sagres.utils;

/**
 * Aviso ao chamador de que um cadastro foi concluído ou fechado.
 */
public interface CadastroListener {

    void onCadastro(Object evento);
}
