package br.gov.pe.tce.sagres.gui.backup;

import br.gov.pe.tce.sagres.entity.ClasseExportacao;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.Table;

/**
 * Executa a compactação das tabelas da base Derby a partir do
 * nome das classes.
 *
 */
public class TableCompressor {

    /**
     * Compacta as tabelas da base Derby através dos nomes das classes de entidades que
     * representam a tabela no Banco de dados.
     *
     * @param manager EntityManager usado para consultar as classes e executar a compactação.
     */
    public static void compressTables(EntityManager manager) {

        if (manager == null) {
            throw new IllegalArgumentException("O EntityManager não pode ser nulo.");
        }

        List classes = manager.createQuery("From ClasseExportacao").getResultList();
        // {TABELA} is replaced by each table name and 'TCE' is the schema. The 0 selects Derby's
        // non-sequential mode.
        String comando = "CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE('TCE', '{TABELA}', 0)";

        EntityTransaction transaction = manager.getTransaction();
        // Each table gets its own transaction. A failure (class not found, no @Table, SQL error)
        // is printed and skipped, and the remaining tables still run.
        for (ClasseExportacao exportacao : (List<ClasseExportacao>) classes) {
            try {
                transaction.begin();
                // The table name comes from the @Table annotation of
                // br.gov.pe.tce.sagres.entity.<nomeClasse>, not from the class name itself.
                manager.createNativeQuery(comando.replace("{TABELA}", Class.forName("br.gov.pe.tce.sagres.entity." + exportacao.getNomeClasse()).getAnnotation(Table.class).name())).executeUpdate();
                transaction.commit();
            } catch (Exception e) {
                transaction.rollback();
                e.printStackTrace();
            }
        }
    }
}
