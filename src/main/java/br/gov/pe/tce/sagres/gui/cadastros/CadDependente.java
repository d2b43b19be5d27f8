/*
 * Builds the form for one dependant of a servidor and copies its values back into the entity being
 * saved. The constructor first creates the widgets and loads the relationship types. It then
 * either loads the stored dependant by id and fills the fields from it, or starts a new, empty
 * one. It ends in concluirConstrucao with a flag telling whether the record is new. preencher is
 * the reverse path, reading every widget into the entity, while the inherited persistence object
 * holds the selected entity between the two.
 */
package br.gov.pe.tce.sagres.gui.cadastros;

import br.gov.pe.tce.sagres.dao.DependenteDao;
import br.gov.pe.tce.sagres.entity.Dependente;
import br.gov.pe.tce.sagres.entity.Servidor;
import br.gov.pe.tce.sagres.entity.TipoRelacaoParentesco;

import java.text.ParseException;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXDatePicker;

/**
 * Cadastro de um dependente do servidor escolhido no ServidorPanel.
 */
public class CadDependente extends CadRegistroDoServidor<Dependente> {

    public CadDependente(JDialog dialog, Dependente dependente, ServidorPanel mainWindow, Servidor servidor) {
        super(new DependenteDao(), mainWindow, servidor);
        // Must run before the fields are filled below, because it creates the widgets and binds
        // the parentesco list into the combo; a non-editable JComboBox only selects an item that
        // is already in its list.
        initComponents();
        if (dependente != null) {
            // Looks the record up again by id so the form edits the instance held by this
            // EntityManager rather than the object passed in.
            Dependente d = persistence.getEntityManager().find(Dependente.class, dependente.getId());
            persistence.setSelected(d);
            nomeField.setText(d.getNome());
            cpfField.setText(d.getCpfDependente());
            nascimentoPicker.setDate(d.getDataNascimento());
            inclusaoPicker.setDate(d.getDataInclusao());
            parentescoComboBox.setSelectedItem(d.getRelacaoParentesco());
        } else {
            persistence.setSelected(new Dependente());
            // Clears any preselected entry so a new dependant starts with no relationship chosen.
            parentescoComboBox.setSelectedItem(null);
        }
        concluirConstrucao(dialog, dependente == null);
    }

    private void initComponents() {
        bindingGroup = new BindingGroup();
        parentescos = persistence.getEntityManager().createQuery(
                "SELECT t FROM TipoRelacaoParentesco t order by t.numero", TipoRelacaoParentesco.class).getResultList();

        nomeField = new JTextField();
        cpfField = new JFormattedTextField();
        nascimentoPicker = new JXDatePicker();
        inclusaoPicker = new JXDatePicker();
        parentescoComboBox = new JComboBox<>();

        try {
            // Eleven # placeholders accept exactly eleven digits, the CPF without punctuation;
            // MaskFormatter only raises ParseException for a bad mask, and in that case the field
            // is left without a formatter.
            cpfField.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("###########")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, parentescos, parentescoComboBox));

        montarTela("Dependente", new String[] { "Nome:", "CPF:", "Dt. Nascimento:", "Dt. Inclus\u00e3o:", "Rela\u00e7\u00e3o de Parentesco:" },
                new JComponent[] { nomeField, cpfField, nascimentoPicker, inclusaoPicker, parentescoComboBox });

        // Activates the combo binding, which fills parentescoComboBox from parentescos before the
        // constructor selects a value.
        bindingGroup.bind();
    }

    @Override
    protected void preencher(Dependente dependente) {
        dependente.setNome(texto(nomeField));
        dependente.setCpfDependente(texto(cpfField));
        dependente.setDataNascimento(nascimentoPicker.getDate());
        dependente.setDataInclusao(inclusaoPicker.getDate());
        dependente.setRelacaoParentesco((TipoRelacaoParentesco) parentescoComboBox.getSelectedItem());
        // The servidor link is set on every fill, so a new dependant is attached to whatever
        // referenciaServidor returns for this form.
        dependente.setServidor(referenciaServidor());
    }

    private JComboBox parentescoComboBox;
    private JFormattedTextField cpfField;
    private JTextField nomeField;
    private JXDatePicker nascimentoPicker;
    private JXDatePicker inclusaoPicker;
    private List<TipoRelacaoParentesco> parentescos;
    private BindingGroup bindingGroup;
}
