package br.gov.pe.tce.sagres.gui.backup;

import br.gov.pe.tce.sagres.entity.ClasseImportacao;
import br.gov.pe.tce.sagres.gui.MainFrame;
import br.gov.pe.tce.sagres.persistencia.GerenciadorEntidades;
import br.gov.pi.tce.sagres.utils.BaseDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;

/**
 * Tratamento de Dados: exclui os registros da competência atual de todas as classes
 * de importação (na ordem inversa da importação), para que os arquivos intermediários
 * possam ser lidos novamente.
 */
public class DataTreatmentDialog extends BaseDialog {

    private Logger logger = Logger.getLogger(DataTreatmentDialog.class);
    private GerenciadorEntidades gerenciadorEntidades = new GerenciadorEntidades();
    private MainFrame telaPrincipal;

    public DataTreatmentDialog(JDialog dialog, MainFrame telaPrincipal) {
        super(MainFrame.unidadeGestora.getMesReferencia().shortValue(), MainFrame.unidadeGestora.getAnoReferencia().shortValue());
        this.telaPrincipal = telaPrincipal;
        initComponents();
        super.configurar(dialog, gerenciadorEntidades);
    }

    private void initComponents() {
        iconLabel = new JLabel();
        infoPanel = new JPanel();
        titleLabel = new JLabel();
        scrollPane = new JScrollPane();
        infoText = new JTextArea();
        competenciaLabel = new JLabel();
        exitButton = new JButton();
        startButton = new JButton();

        iconLabel.setIcon(new ImageIcon(getClass().getResource("/img/database.png"))); // NOI18N

        infoPanel.setBorder(BorderFactory.createEtchedBorder());

        titleLabel.setText("Tratamento de Dados");

        infoText.setBackground(new Color(238, 238, 238));
        infoText.setColumns(20);
        infoText.setEditable(false);
        infoText.setRows(4);
        infoText.setText("     Este procedimento irá excluir todos os dados importados na competência atual\n(lotações, históricos funcionais, folhas de pagamento...), para que os arquivos\nintermediários possam ser lidos novamente.\n     Após iniciar o processo não cancele a operação.");
        scrollPane.setViewportView(infoText);

        competenciaLabel.setText("Competência atual: " + MainFrame.unidadeGestora.getMesReferencia() + "/" + MainFrame.unidadeGestora.getAnoReferencia());

        GroupLayout infoPanelLayout = new GroupLayout(infoPanel);
        infoPanel.setLayout(infoPanelLayout);
        infoPanelLayout.setHorizontalGroup(
                infoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(infoPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(infoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 527, Short.MAX_VALUE)
                                        .addComponent(titleLabel)
                                        .addComponent(competenciaLabel))
                                .addContainerGap())
        );
        infoPanelLayout.setVerticalGroup(
                infoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(infoPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(titleLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(competenciaLabel)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        exitButton.setText("Sair.");
        exitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                fechar();
            }
        });

        startButton.setText("Iniciar");
        startButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onStart(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(iconLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(infoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(startButton)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(exitButton)))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(infoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(exitButton)
                                                        .addComponent(startButton)))
                                        .addComponent(iconLabel))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private void onStart(ActionEvent evt) {
        Short ano = MainFrame.unidadeGestora.getAnoReferencia();
        Short mes = MainFrame.unidadeGestora.getMesReferencia();
        int resposta = JOptionPane.showConfirmDialog(this, "Todos os dados importados na competência " + mes + "/" + ano
                + " serão excluídos.\nDeseja continuar?", "Confirma?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (resposta != JOptionPane.YES_OPTION) {
            return;
        }
        EntityManager em = gerenciadorEntidades.getEntityManager();
        try {
            em.getTransaction().begin();
            List<ClasseImportacao> classes = em.createQuery("SELECT g FROM ClasseImportacao g order by g.ordemImportacao desc").getResultList();
            int excluidos = 0;
            for (ClasseImportacao classe : classes) {
                excluidos += em.createQuery("DELETE FROM " + classe.getNome() + " e where e.anoReferencia = :ano and e.mesReferencia = :mes")
                        .setParameter("ano", ano).setParameter("mes", mes).executeUpdate();
            }
            em.getTransaction().commit();
            JOptionPane.showMessageDialog(this, "Tratamento concluído: " + excluidos + " registro(s) da competência " + mes + "/" + ano
                    + " excluído(s).\nOs arquivos intermediários já podem ser lidos novamente.", "Conclusão", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            logger.error("Erro no tratamento de dados", e);
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            JOptionPane.showMessageDialog(this, "Não foi possível excluir os dados da competência.\n" + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    private JLabel iconLabel;
    private JLabel competenciaLabel;
    private JButton exitButton;
    private JButton startButton;
    private JLabel titleLabel;
    private JPanel infoPanel;
    private JScrollPane scrollPane;
    private JTextArea infoText;
}
