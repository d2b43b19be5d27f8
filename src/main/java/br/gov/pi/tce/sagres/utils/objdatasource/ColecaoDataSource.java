package br.gov.pi.tce.sagres.utils.objdatasource;

import java.util.Collection;

import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * Fonte de dados de relatório sobre uma coleção de objetos: cada campo do
 * relatório é lido da propriedade de mesmo nome do objeto.
 */
public class ColecaoDataSource extends JRBeanCollectionDataSource {

    public ColecaoDataSource(Collection colecao) {
        super(colecao);
    }
}
