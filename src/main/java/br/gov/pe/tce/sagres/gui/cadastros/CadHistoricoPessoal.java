/*
 * Edits one personal-history entry of a servidor: change date, schooling, municipality and bank
 * account details. Schooling levels and bank codes are loaded sorted by number and bound into two
 * combos. The constructor then either fills the widgets from the stored entry, found again by id,
 * or clears both combos for a new entry. It ends in concluirConstrucao with a flag for new
 * records. preencher copies the widgets back into the entity and links it to the servidor.
 */
package br.gov.pe.tce.sagres.gui.cadastros;

import br.gov.pe.tce.sagres.dao.HistoricoPessoalDao;
import br.gov.pe.tce.sagres.entity.CodigoBanco;
import br.gov.pe.tce.sagres.entity.HistoricoPessoal;
import br.gov.pe.tce.sagres.entity.Servidor;
import br.gov.pe.tce.sagres.entity.TipoEscolaridade;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXDatePicker;

/**
 * Cadastro de um histórico pessoal do servidor escolhido no ServidorPanel.
 */
public class CadHistoricoPessoal extends CadRegistroDoServidor<HistoricoPessoal> {

    public CadHistoricoPessoal(JDialog dialog, HistoricoPessoal historico, ServidorPanel mainWindow, Servidor servidor) {
        super(new HistoricoPessoalDao(), mainWindow, servidor);
        // Runs first, because the combos must already hold the bound lists; a non-editable
        // JComboBox ignores setSelectedItem for an item it does not contain.
        initComponents();
        if (historico != null) {
            // Looked up again by id so that edits go to the instance held by this EntityManager
            // rather than to the caller's copy.
            HistoricoPessoal h = persistence.getEntityManager().find(HistoricoPessoal.class, historico.getId());
            persistence.setSelected(h);
            alteracaoPicker.setDate(h.getDataAlteracao());
            escolaridadeComboBox.setSelectedItem(h.getTipoEscolaridade());
            municipioField.setText(h.getMunicipio());
            bancoComboBox.setSelectedItem(h.getBanco());
            agenciaField.setText(h.getAgencia());
            contaField.setText(h.getConta());
        } else {
            persistence.setSelected(new HistoricoPessoal());
            // Both combos start with no selection for a new entry.
            escolaridadeComboBox.setSelectedItem(null);
            bancoComboBox.setSelectedItem(null);
        }
        concluirConstrucao(dialog, historico == null);
    }

    private void initComponents() {
        bindingGroup = new BindingGroup();
        // Both lookups are typed queries ordered by numero, and that order is the order of the
        // choices in each combo.
        escolaridades = persistence.getEntityManager().createQuery(
                "SELECT t FROM TipoEscolaridade t order by t.numero", TipoEscolaridade.class).getResultList();
        bancos = persistence.getEntityManager().createQuery(
                "SELECT b FROM CodigoBanco b order by b.numero", CodigoBanco.class).getResultList();

        alteracaoPicker = new JXDatePicker();
        escolaridadeComboBox = new JComboBox<>();
        municipioField = new JTextField();
        bancoComboBox = new JComboBox<>();
        agenciaField = new JTextField();
        contaField = new JTextField();

        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, escolaridades, escolaridadeComboBox));
        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, bancos, bancoComboBox));

        montarTela("Hist\u00f3rico Pessoal", new String[] { "Dt. Altera\u00e7\u00e3o:", "Escolaridade:", "Munic\u00edpio:", "Banco:", "Ag\u00eancia:", "Conta:" },
                new JComponent[] { alteracaoPicker, escolaridadeComboBox, municipioField, bancoComboBox, agenciaField, contaField });

        // Activates the two combo bindings, filling the combos before the constructor selects
        // stored values.
        bindingGroup.bind();
    }

    @Override
    protected void preencher(HistoricoPessoal historico) {
        historico.setDataAlteracao(alteracaoPicker.getDate());
        historico.setTipoEscolaridade((TipoEscolaridade) escolaridadeComboBox.getSelectedItem());
        historico.setMunicipio(texto(municipioField));
        historico.setBanco((CodigoBanco) bancoComboBox.getSelectedItem());
        historico.setAgencia(texto(agenciaField));
        historico.setConta(texto(contaField));
        // Set on every fill, so the entry always points at the servidor returned by
        // referenciaServidor.
        historico.setServidor(referenciaServidor());
    }

    private JComboBox escolaridadeComboBox;
    private JComboBox bancoComboBox;
    private JTextField municipioField;
    private JTextField agenciaField;
    private JTextField contaField;
    private JXDatePicker alteracaoPicker;
    private List<TipoEscolaridade> escolaridades;
    private List<CodigoBanco> bancos;
    private BindingGroup bindingGroup;
}
