/*
 * Edits one functional-history entry of a servidor: movement date, liquidation number and six
 * lookup choices (personnel act, cargo, lotação, pension regime, work regime and inactivation
 * reason). initComponents loads each lookup table in a fixed sort order and binds it into its own
 * combo. The constructor then either fills the widgets from the stored entry or clears every combo
 * for a new one. preencher copies the widgets back into the entity. The labels and components
 * handed to montarTela are kept in the same order, so a new field needs an entry at the same
 * position in both arrays.
 */
package br.gov.pe.tce.sagres.gui.cadastros;

import br.gov.pe.tce.sagres.dao.HistoricoFuncionalDao;
import br.gov.pe.tce.sagres.entity.Cargo;
import br.gov.pe.tce.sagres.entity.HistoricoFuncional;
import br.gov.pe.tce.sagres.entity.Lotacao;
import br.gov.pe.tce.sagres.entity.Servidor;
import br.gov.pe.tce.sagres.entity.TipoAtoPessoal;
import br.gov.pe.tce.sagres.entity.TipoMotivoInativacao;
import br.gov.pe.tce.sagres.entity.TipoRegimePrevidenciario;
import br.gov.pe.tce.sagres.entity.TipoRegimeTrabalho;

import java.text.NumberFormat;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.text.NumberFormatter;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXDatePicker;

/**
 * Cadastro de um histórico funcional do servidor escolhido no ServidorPanel.
 */
public class CadHistoricoFuncional extends CadRegistroDoServidor<HistoricoFuncional> {

    public CadHistoricoFuncional(JDialog dialog, HistoricoFuncional historico, ServidorPanel mainWindow, Servidor servidor) {
        super(new HistoricoFuncionalDao(), mainWindow, servidor);
        // Widgets and combo contents must exist before the stored values are selected below, since
        // a non-editable JComboBox ignores setSelectedItem for an item it does not hold.
        initComponents();
        if (historico != null) {
            // Fetched again by id so the form works on the instance managed by this EntityManager,
            // not on the object handed in by the caller.
            HistoricoFuncional h = persistence.getEntityManager().find(HistoricoFuncional.class, historico.getId());
            persistence.setSelected(h);
            alteracaoPicker.setDate(h.getDataAlteracao());
            // The stored number is set directly as the value, and the integer formatter displays
            // it without decimals.
            liquidacaoField.setValue(h.getLiquidacao());
            atoComboBox.setSelectedItem(h.getAtoPessoal());
            cargoComboBox.setSelectedItem(h.getCargo());
            lotacaoComboBox.setSelectedItem(h.getLotacao());
            previdenciaComboBox.setSelectedItem(h.getRegimePrevidenciario());
            trabalhoComboBox.setSelectedItem(h.getRegimeTrabalho());
            inativacaoComboBox.setSelectedItem(h.getMotivoInativacao());
        } else {
            persistence.setSelected(new HistoricoFuncional());
            // One loop over the six combos sets each selection to null, so no lookup value is
            // preselected for a new entry.
            for (JComboBox combo : new JComboBox[] { atoComboBox, cargoComboBox, lotacaoComboBox, previdenciaComboBox, trabalhoComboBox, inativacaoComboBox }) {
                combo.setSelectedItem(null);
            }
        }
        concluirConstrucao(dialog, historico == null);
    }

    private void initComponents() {
        bindingGroup = new BindingGroup();
        // listar runs untyped queries, so each list is assigned unchecked; the ORDER BY clause of
        // each query fixes the order in which the choices appear in its combo.
        atos = listar("SELECT t FROM TipoAtoPessoal t order by t.numero");
        cargos = listar("SELECT c FROM Cargo c order by c.nome");
        lotacoes = listar("SELECT l FROM Lotacao l order by l.nomeclatura");
        regimesPrevidenciarios = listar("SELECT t FROM TipoRegimePrevidenciario t order by t.numero");
        regimesTrabalho = listar("SELECT t FROM TipoRegimeTrabalho t order by t.numero");
        motivosInativacao = listar("SELECT t FROM TipoMotivoInativacao t order by t.numero");

        alteracaoPicker = new JXDatePicker();
        liquidacaoField = new JFormattedTextField(new NumberFormatter(NumberFormat.getIntegerInstance()));
        atoComboBox = new JComboBox<>();
        cargoComboBox = new JComboBox<>();
        lotacaoComboBox = new JComboBox<>();
        previdenciaComboBox = new JComboBox<>();
        trabalhoComboBox = new JComboBox<>();
        inativacaoComboBox = new JComboBox<>();

        // Each READ_WRITE binding fills its combo from the matching list once bindingGroup.bind()
        // runs at the end of this method.
        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, atos, atoComboBox));
        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, cargos, cargoComboBox));
        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, lotacoes, lotacaoComboBox));
        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, regimesPrevidenciarios, previdenciaComboBox));
        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, regimesTrabalho, trabalhoComboBox));
        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, motivosInativacao, inativacaoComboBox));

        montarTela("Hist\u00f3rico Funcional", new String[] { "Dt. Movimenta\u00e7\u00e3o:", "N\u00ba Liquida\u00e7\u00e3o:", "Ato Pessoal:", "Cargo:", "Lota\u00e7\u00e3o:",
                    "Regime Previdenci\u00e1rio:", "Regime de Trabalho:", "Motivo da Inativa\u00e7\u00e3o:" },
                new JComponent[] { alteracaoPicker, liquidacaoField, atoComboBox, cargoComboBox, lotacaoComboBox,
                    previdenciaComboBox, trabalhoComboBox, inativacaoComboBox });

        bindingGroup.bind();
    }

    @Override
    protected void preencher(HistoricoFuncional historico) {
        historico.setDataAlteracao(alteracaoPicker.getDate());
        // An empty field has a null value and stores 0; otherwise the Number is narrowed with
        // intValue, so 42 stays 42, while a value above 2147483647 wraps around as int narrowing
        // does.
        historico.setLiquidacao(liquidacaoField.getValue() == null ? 0 : ((Number) liquidacaoField.getValue()).intValue());
        historico.setAtoPessoal((TipoAtoPessoal) atoComboBox.getSelectedItem());
        historico.setCargo((Cargo) cargoComboBox.getSelectedItem());
        historico.setLotacao((Lotacao) lotacaoComboBox.getSelectedItem());
        historico.setRegimePrevidenciario((TipoRegimePrevidenciario) previdenciaComboBox.getSelectedItem());
        historico.setRegimeTrabalho((TipoRegimeTrabalho) trabalhoComboBox.getSelectedItem());
        historico.setMotivoInativacao((TipoMotivoInativacao) inativacaoComboBox.getSelectedItem());
        // Set on every fill, so the entry is linked to the servidor this form was opened for.
        historico.setServidor(referenciaServidor());
    }

    /**
     * Returns the raw result list of a JPQL string run on the inherited EntityManager; callers
     * assign it to typed lists without any check.
     */
    private List listar(String jpql) {
        return persistence.getEntityManager().createQuery(jpql).getResultList();
    }

    private JComboBox atoComboBox;
    private JComboBox cargoComboBox;
    private JComboBox lotacaoComboBox;
    private JComboBox previdenciaComboBox;
    private JComboBox trabalhoComboBox;
    private JComboBox inativacaoComboBox;
    private JFormattedTextField liquidacaoField;
    private JXDatePicker alteracaoPicker;
    private List<TipoAtoPessoal> atos;
    private List<Cargo> cargos;
    private List<Lotacao> lotacoes;
    private List<TipoRegimePrevidenciario> regimesPrevidenciarios;
    private List<TipoRegimeTrabalho> regimesTrabalho;
    private List<TipoMotivoInativacao> motivosInativacao;
    private BindingGroup bindingGroup;
}
