/*
 * Clears the current competence's imported data: onStart asks for confirmation, then in one
 * transaction reads every ClasseImportacao by descending ordemImportacao and runs a bulk JPQL
 * delete on each named entity, filtered by the month and year of MainFrame.unidadeGestora. The
 * deleted counts are summed into the closing message, and any failure rolls the whole run back.
 */
package br.gov.pe.tce.sagres.gui.backup;

import br.gov.pe.tce.sagres.entity.ClasseImportacao;
import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pe.tce.sagres.persistencia.GerenciadorEntidades;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Tratamento de Dados: exclui os registros da competência atual de todas as classes
 * de importação (na ordem inversa da importação), para que os arquivos intermediários
 * possam ser lidos novamente. Usa o leiaute da tela de manutenção.
 */
public class DataTreatmentDialog extends DatabaseMaintenanceDialog {

    private Logger logger = Logger.getLogger(DataTreatmentDialog.class);
    /**
     * Field initializers run after super(...) returns and before configurar is called, so
     * configurar receives this manager rather than null.
     */
    private GerenciadorEntidades gerenciadorEntidades = new GerenciadorEntidades();

    public DataTreatmentDialog(JDialog dialog, MainFrame telaPrincipal) {
        // The competence in this text is read once, when the dialog is built; onStart reads it
        // again, so the two match only if it has not changed in between.
        super("Tratamento de Dados", "     Este procedimento irá excluir todos os dados importados na competência atual\n(lotações, históricos funcionais, folhas de pagamento...), para que os arquivos\nintermediários possam ser lidos novamente.\n     Após iniciar o processo não cancele a operação.\n     Competência atual: "
                + MainFrame.unidadeGestora.getMesReferencia() + "/" + MainFrame.unidadeGestora.getAnoReferencia());
        super.configurar(dialog, gerenciadorEntidades);
    }

    @Override
    protected void onStart(ActionEvent evt) {
        Short ano = MainFrame.unidadeGestora.getAnoReferencia();
        Short mes = MainFrame.unidadeGestora.getMesReferencia();
        int resposta = JOptionPane.showConfirmDialog(this, "Todos os dados importados na competência " + mes + "/" + ano
                + " serão excluídos.\nDeseja continuar?", "Confirma?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // Any answer other than Yes, including closing the box, leaves the data untouched.
        if (resposta != JOptionPane.YES_OPTION) {
            return;
        }
        EntityManager em = gerenciadorEntidades.getEntityManager();
        try {
            em.getTransaction().begin();
            // Descending import order deletes the classes imported last first, so rows that may
            // point to earlier-imported data are removed before it.
            List<ClasseImportacao> classes = em.createQuery("SELECT g FROM ClasseImportacao g order by g.ordemImportacao desc").getResultList();
            int excluidos = 0;
            for (ClasseImportacao classe : classes) {
                // The entity name comes from ClasseImportacao.nome, so each listed class must be
                // an entity with anoReferencia and mesReferencia, or the query fails and the run
                // rolls back. executeUpdate returns the rows removed: 10, 0 and 5 over three
                // classes gives excluidos 15. Bulk deletes skip cascades and the persistence
                // context.
                excluidos += em.createQuery("DELETE FROM " + classe.getNome() + " e where e.anoReferencia = :ano and e.mesReferencia = :mes")
                        .setParameter("ano", ano).setParameter("mes", mes).executeUpdate();
            }
            em.getTransaction().commit();
            JOptionPane.showMessageDialog(this, "Tratamento concluído: " + excluidos + " registro(s) da competência " + mes + "/" + ano
                    + " excluído(s).\nOs arquivos intermediários já podem ser lidos novamente.", "Conclusão", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            logger.error("Erro no tratamento de dados", e);
            // Only an active transaction is rolled back, since calling rollback on an inactive one
            // would throw, as after a failure that follows the commit.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            JOptionPane.showMessageDialog(this, "Não foi possível excluir os dados da competência.\n" + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }
}
