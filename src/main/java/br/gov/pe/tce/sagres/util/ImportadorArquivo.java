/*
 * Imports fixed-width text files into JPA entities, one file per active ClasseImportacao, in the
 * order read from the database. processar picks the classes that apply to the reference month,
 * sorts each entity's annotated fields into lists, and calls importarTabela. importarTabela turns
 * each line into an entity by reflection, using positional fields, in-memory lookup tables and HQL
 * lookups, then stamps the reference period, validates the entity and persists it, flushing every
 * 1000 lines. Problems build up in the logs and inconsistencias lists. In interactive mode a
 * dialog lets the user continue or abort, and the record being processed is shared between methods
 * through the classeAtual, linhaAtual, entidadeAtual and numeroLinha fields.
 */
package br.gov.pe.tce.sagres.util;

import br.gov.pe.tce.sagres.entity.ClasseImportacao;
import br.gov.pe.tce.sagres.entity.Servidor;
import br.gov.pe.tce.sagres.entity.UnidadeGestora;
import br.gov.pe.tce.sagres.gui.backup.LineReader;
import br.gov.pe.tce.sagres.gui.MainFrame;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.persistence.EntityExistsException;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.swing.JOptionPane;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.apache.log4j.Logger;
import org.hibernate.exception.ConstraintViolationException;

public class ImportadorArquivo {
    private Logger logger = Logger.getLogger(ImportadorArquivo.class);
    private EntityManager entityManager;
    private File diretorio;
    private List<String> logs;
    private List<String> inconsistencias;
    /**
     * Inconsistencies counted for the current file only; importarTabela resets it, and once it
     * exceeds 1000 the rest of the file is skipped.
     */
    private int contadorInconsistencias;
    private boolean interativo;
    private List<ClasseImportacao> classesImportacao;
    private UnidadeGestora unidadeGestora;
    private BigDecimal valorTotal = BigDecimal.ZERO;
    private Component janela;
    /**
     * Once true, processar stops after the current class, the line loop stops and persistirLote no
     * longer flushes.
     */
    private boolean abortado;
    /**
     * Becomes true when the user picks "Prosseguir"; while true, no further dialogs are shown
     * until processar resets it.
     */
    private boolean prosseguir = false;
    /**
     * Raw lines already seen in the current file, used only when verificarDuplicados is set; an
     * identical line that appears again is skipped without any message.
     */
    private List<String> linhasProcessadas;
    /**
     * Filled by classificarCampos for each entity class. Each declared field goes into at most one
     * of these four lists.
     */
    private ArrayList<Field> camposPosicionais;
    private ArrayList<Field> camposMapeamentoDireto;
    private ArrayList<Field> camposMapeamentoIndireto;
    private ArrayList<Field> camposChave;
    private ValidatorFactory validatorFactory = Validation.buildDefaultValidatorFactory();
    /**
     * Keyed by entity class; each inner map goes from an Integer code to the entity it stands for.
     * The constructor replaces this initial map with the one passed in.
     */
    private Map<Class, Map<Object, Object>> tabelasMapeamento = new HashMap<Class, Map<Object, Object>>();
    private ClasseImportacao classeAtual;
    private String linhaAtual;
    /**
     * The entity being built from linhaAtual; messages from identificarRegistro call methods on
     * it.
     */
    private Object entidadeAtual;
    private int numeroLinha;
    private boolean verificarDuplicados;

    /**
     * Builds the importer and loads at once the list of classes to import, so the entity manager
     * must already be usable.
     */
    public ImportadorArquivo(boolean interativo, EntityManager entityManager, File diretorio, UnidadeGestora unidadeGestora,
            Component janela, Map<Class, Map<Object, Object>> tabelasMapeamento, boolean verificarDuplicados) {
        this.entityManager = entityManager;
        this.diretorio = diretorio;
        this.logs = new ArrayList<String>();
        this.inconsistencias = new ArrayList<String>();
        this.interativo = interativo;
        // Runs the query through entityManager, which is why entityManager is assigned on the line
        // above.
        this.classesImportacao = carregarClassesImportacao();
        this.unidadeGestora = unidadeGestora;
        this.janela = janela;
        this.tabelasMapeamento = tabelasMapeamento;
        this.verificarDuplicados = verificarDuplicados;
        this.linhasProcessadas = new ArrayList<String>();
    }

    /**
     * Processes every configured class in order and stops early if the user aborts. On a missing
     * entity class it logs and rolls back without rethrowing; any other exception rolls back the
     * transaction and is rethrown.
     */
    public void processar() throws Exception {
        try {
            numeroLinha = 0;
            prosseguir = false;
            setAbortado(false);
            for (ClasseImportacao classeImportacao : getClassesImportacao()) {
                classeAtual = classeImportacao;
                registrarLog("#################################################");
                registrarLog("Iniciando processo com a classe " + classeAtual.getNome());
                // Entity classes are looked up by simple name in the entity package, so
                // ClasseImportacao names must match class names exactly.
                Class classe = Class.forName("br.gov.pe.tce.sagres.entity." + classeAtual.getNome());
                System.out.println("\n inicio processo da classe " + classe.getSimpleName() + " " + new Date());
                // Classes anuais só são importadas no primeiro mês do período ou em janeiro
                if (classeAtual.getPeriodo().equals("anual/mensal")
                        || classeAtual.getPeriodo().equals("mensal")
                        || (classeAtual.getPeriodo().equals("anual") && (unidadeGestora.getMesReferencia() == unidadeGestora.getMesInicial()
                        && unidadeGestora.getAnoReferencia() == unidadeGestora.getAnoInicial()
                        || unidadeGestora.getMesReferencia().shortValue() == 1))) {
                    // Must run before importarTabela, because every fill method reads the field
                    // lists built here for this class.
                    classificarCampos(classe);
                    importarTabela();
                }
                System.out.println("\n fim processo da classe " + classe.getSimpleName() + " " + new Date());
                registrarLog("#################################################");
                if (isAbortado()) {
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            registrarLog("Erro ao encontrar classe.");
            logger.error(getClass().getName() + " - metodo processar", ex);
            entityManager.getTransaction().rollback();
        } catch (Exception ex) {
            entityManager.getTransaction().rollback();
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Reads one class's file line by line and builds and persists an entity per line. At the end
     * it records the lines read, the status and the formatted sum of SumColumn values on
     * classeAtual.
     */
    private void importarTabela()
            throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        contadorInconsistencias = 0;
        String mesTexto;
        // Pads the month to two digits, so month 3 gives "03" and month 11 stays "11"; the file
        // name is codigoUG + month + year + nomeArquivo.
        if (unidadeGestora.getMesReferencia().intValue() > 9) {
            mesTexto = String.valueOf(unidadeGestora.getMesReferencia().intValue());
        } else {
            mesTexto = "0" + String.valueOf(unidadeGestora.getMesReferencia().intValue());
        }
        // Lower-cases every file extension in the directory first, so a file ending in .TXT
        // becomes .txt before the open below.
        renomearArquivos(diretorio + MainFrame.FILE_SEPARATOR);

        LineReader leitor;
        Class classeEntidade;
        try {
            leitor = new LineReader(new File(diretorio + MainFrame.FILE_SEPARATOR + unidadeGestora.getCodigoUG() + mesTexto
                    + unidadeGestora.getAnoReferencia() + classeAtual.getNomeArquivo()),
                    "ISO8859-1");
            classeEntidade = Class.forName("br.gov.pe.tce.sagres.entity." + classeAtual.getNome());
            valorTotal = BigDecimal.ZERO;
            linhasProcessadas.clear();
            entidadeAtual = null;
            registrarLog("Abrindo arquivo " + classeAtual.getNomeArquivo());
        } catch (FileNotFoundException erroArquivo) {
            registrarLog("Arquivo " + unidadeGestora.getCodigoUG() + mesTexto
                    + unidadeGestora.getAnoReferencia() + classeAtual.getNomeArquivo() + " não encontrado.");
            inconsistencias.add("Arquivo " + unidadeGestora.getCodigoUG() + mesTexto
                    + unidadeGestora.getAnoReferencia() + classeAtual.getNomeArquivo() + " não encontrado.");
            logger.error(getClass().getName() + " - metodo importaTabela", erroArquivo);
            classeAtual.setRegistrosLidos(0);
            classeAtual.setSituacao("Erro");
            classeAtual.setValor("R$ 0,00");
            if (interativo && !prosseguir) {
                setAbortado(!perguntarProsseguir("Arquivo " + classeAtual.getNomeArquivo() + " não encontrado."));
            }
            return;
        }

        try {
            // Priming read; each branch of the loop reads the next line before it continues, so
            // linhaAtual is null exactly when the reader is exhausted.
            if (leitor.hasNext()) {
                linhaAtual = leitor.readLine();
            } else {
                linhaAtual = null;
            }

            while (linhaAtual != null && !isAbortado()) {
                // Blank lines are skipped, but the reader's line count still moves past them.
                if (linhaAtual.trim().equals("")) {
                    if (leitor.hasNext()) {
                        linhaAtual = leitor.readLine();
                    } else {
                        linhaAtual = null;
                    }
                    continue;
                }
                if (verificarDuplicados) {
                    if (linhasProcessadas.contains(linhaAtual)) {
                        if (leitor.hasNext()) {
                            linhaAtual = leitor.readLine();
                        } else {
                            linhaAtual = null;
                        }
                        continue;
                    }
                    linhasProcessadas.add(linhaAtual);
                }
                // Taken from the reader rather than counted here, so skipped blank and duplicate
                // lines still count toward the line number in messages and the batch trigger.
                numeroLinha = leitor.getLineCount();
                entidadeAtual = classeEntidade.newInstance();
                // Order matters: setaReferencias fills year and month after the file fields, so it
                // overwrites them, and persistirRegistro validates only the finished entity. Any
                // exception skips persisting this line.
                try {
                    preencherCamposPosicionais(classeEntidade);
                    preencherCamposMapeamentoDireto(classeEntidade);
                    preencherCamposMapeamentoIndireto(classeEntidade);
                    setaReferencias(classeEntidade);
                    persistirRegistro(entidadeAtual, classeEntidade);
                } catch (EntityExistsException ex) {
                    ex.printStackTrace();
                    registrarInconsistencia("MSG 2: Há um registro duplicado."
                            + identificarRegistro(entidadeAtual, linhaAtual), ex,
                            "MSG 2: Há um registro duplicado." + identificarRegistro(entidadeAtual, linhaAtual),
                            " - metodo importaTabela");
                } catch (PersistenceException ex) {
                    ex.printStackTrace();
                    // A Hibernate constraint violation as the cause is reported as a duplicate;
                    // any other persistence failure is reported as bad data.
                    if (ex.getCause().getClass().equals(ConstraintViolationException.class)) {
                        registrarInconsistencia("MSG 2: Há um registro duplicado."
                                + identificarRegistro(entidadeAtual, linhaAtual), ex,
                                "MSG 2: Há um registro duplicado." + identificarRegistro(entidadeAtual, linhaAtual),
                                " - metodo importaTabela");
                    } else {
                        registrarInconsistencia("MSG 3: Há uma inconsistência nos dados do registro identificado a frente. "
                                + identificarRegistro(entidadeAtual, linhaAtual), ex,
                                "MSG 3: Há uma inconsistência nos dados do registro identificado a frente. \n"
                                        + identificarRegistro(entidadeAtual, linhaAtual),
                                " - metodo importaTabela");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    registrarInconsistencia("MSG 3: Há uma inconsistência nos dados do registro identificado a frente. "
                            + identificarRegistro(entidadeAtual, linhaAtual), ex,
                            "MSG 3: Há uma inconsistência nos dados do registro identificado a frente. "
                                    + identificarRegistro(entidadeAtual, linhaAtual),
                            " - metodo importaTabela");
                }
                if (leitor.hasNext()) {
                    linhaAtual = leitor.readLine();
                } else {
                    linhaAtual = null;
                }
                if (numeroLinha % 1000 == 0) {
                    persistirLote(classeAtual);
                }
                // On the 1001st inconsistency the file is abandoned. If lines remain, linhaAtual
                // is non-null, which marks the class as "Erro" below.
                if (contadorInconsistencias > 1000) {
                    registrarInconsistencia("A lista de inconsistências para o arquivo " + classeAtual.getNomeArquivo()
                            + " excedeu o limite máximo.", null, null, null);
                    contadorInconsistencias = 0;
                    break;
                }
            }
            // Writes whatever is left after the last multiple of 1000.
            persistirLote(classeAtual);
            // Counts every physical line read, including blank and duplicate ones, not only the
            // persisted entities.
            classeAtual.setRegistrosLidos(leitor.getLineCount());
            classeAtual.setSituacao(linhaAtual != null || isAbortado() ? "Erro" : "OK");
            numeroLinha = 0;
            classeAtual.setValor(NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(valorTotal));
        } finally {
            // Closes the reader even when a line throws past the inner handlers.
            leitor.close();
        }
    }

    /**
     * Shared reporting path: counts the problem toward the per-file limit, stores the message, and
     * asks the user only while no answer to continue has been given and the run is not aborted.
     */
    private void registrarInconsistencia(String mensagemInconsistencia, Exception ex, String mensagemProsseguir,
            String metodoErro) {
        contadorInconsistencias++;
        inconsistencias.add(mensagemInconsistencia);
        logger.error(getClass().getName() + metodoErro, ex);
        if (!prosseguir && interativo && !isAbortado()) {
            setAbortado(!perguntarProsseguir(mensagemProsseguir));
        }
    }

    /**
     * Renames each directory entry so the text after its last dot is lower case. A name with no
     * dot is lower-cased whole, because lastIndexOf returns -1, so "ARQ" becomes "arq".
     */
    public void renomearArquivos(String diretorio) {
        try {
            File pasta = new File(diretorio);
            File[] listFiles = pasta.listFiles();
            for (File file : listFiles) {
                String extensao = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                extensao = extensao.toLowerCase();
                String novoNomeArquivo = file.getName().substring(0, file.getName().lastIndexOf(".") + 1);
                // The boolean result of renameTo is ignored, so a failed rename leaves the old
                // name silently.
                file.renameTo(new File(diretorio + novoNomeArquivo + extensao));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flushes pending inserts and then clears the persistence context, so memory stays bounded
     * over large files. Nothing is flushed after an abort.
     */
    private void persistirLote(ClasseImportacao classeImportacao) {
        try {
            if (!isAbortado()) {
                entityManager.flush();
                entityManager.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            inconsistencias.add("MSG 3: Não foi possível gravar " + classeImportacao.getNome() + ".");
            if (!prosseguir && interativo && !isAbortado()) {
                setAbortado(!perguntarProsseguir("MSG 3: Não foi possível gravar " + classeImportacao.getNome()
                        + ". Este erro pode ter sido provocado por erros ocorridos anteriormente."));
            }
            // After a failed flush, clearing detaches the entities that failed, so the next batch
            // does not try to write them again.
            try {
                if (entityManager.getTransaction().isActive()) {
                    entityManager.clear();
                }
            } catch (Exception erro) {
                erro.printStackTrace();
            }
        }
    }

    /**
     * Sorts the entity's own declared fields, without superclass fields, by annotation, taking
     * FixedField over FieldLink over ColumnFlag over TransientLink when several are present.
     */
    private void classificarCampos(Class classeEntidade) {
        camposPosicionais = new ArrayList<Field>();
        camposMapeamentoDireto = new ArrayList<Field>();
        camposMapeamentoIndireto = new ArrayList<Field>();
        camposChave = new ArrayList<Field>();
        for (Field field : classeEntidade.getDeclaredFields()) {
            if (field.isAnnotationPresent(FixedField.class)) {
                camposPosicionais.add(field);
            } else if (field.isAnnotationPresent(FieldLink.class)) {
                camposMapeamentoDireto.add(field);
            } else if (field.isAnnotationPresent(ColumnFlag.class)) {
                camposMapeamentoIndireto.add(field);
            } else if (field.isAnnotationPresent(TransientLink.class)) {
                camposChave.add(field);
            }
        }
    }

    /**
     * Copies each FixedField slice of the line into the entity. The errors are reported here and
     * not rethrown, so the record is still persisted with that field left unset.
     */
    private void preencherCamposPosicionais(Class classeEntidade) {
        FixedField anotacao = null;
        for (Field field : camposPosicionais) {
            try {
                anotacao = field.getAnnotation(FixedField.class);
                // Annotation positions are 1-based and inclusive; start=5, end=8 takes indexes 4
                // to 7, four characters.
                Object valorCampo = converteValor(linhaAtual.substring(anotacao.start() - 1, anotacao.end()),
                        field.getType(), field.getName());
                setarCampo(entidadeAtual, field, valorCampo, classeEntidade);
                try{
                    // Only BigDecimal fields marked SumColumn add to the file total shown on the
                    // class; a null from a blank or bad value adds nothing.
                    if (field.getAnnotation(SumColumn.class) != null && valorCampo instanceof BigDecimal) 
                        valorTotal = valorTotal.add((BigDecimal) valorCampo);
                }catch(Exception ex){}
            } catch (IndexOutOfBoundsException ex) {
                inconsistencias
                        .add("MSG 11: Erro ao acessar o campo " + anotacao.label() + " nas posições ("
                        + (anotacao.start() - 1) + "," + anotacao.end() + ")."
                        + identificarRegistro(entidadeAtual, linhaAtual));
                logger.error(new StringBuilder().append(getClass().getName()).
                        append(" - metodo setaCamposSemMapeamento.").
                        append("Erro ao acessar o campo ").
                        append(anotacao.label()).append(" nas posições (").
                        append(anotacao.start() - 1).append(",").append(anotacao.end()).append(") ").
                        append(".").
                        append(identificarRegistro(entidadeAtual, linhaAtual)).toString(), ex);
                if (!prosseguir && interativo && !isAbortado()) {
                    setAbortado(!perguntarProsseguir("MSG 12: Erro ao acessar o campo " + anotacao.label()
                            + " nas posições (" + (anotacao.start() - 1) + "," + anotacao.end()
                            + ") " + identificarRegistro(entidadeAtual, linhaAtual)));
                }
            } catch (Exception ex) {
                // Unknown field types, and Boolean text other than S/N/1/0, end up here because
                // converteValor throws. This message goes to logs, not to inconsistencias.
                registrarLog("MSG 13: Erro ao tentar inserir o campo " + anotacao.label() + "."
                        + identificarRegistro(entidadeAtual, linhaAtual));
                logger.error(getClass().getName() + " - metodo setaCamposSemMapeamento", ex);
                if (!prosseguir && interativo && !isAbortado()) {
                    setAbortado(!perguntarProsseguir("MSG 13: Erro ao tentar inserir o campo "
                            + anotacao.label() + "." + identificarRegistro(entidadeAtual, linhaAtual)));
                }
            }
        }
    }

    /**
     * Unlike positional fields, any failure here is rethrown, so importarTabela records an MSG 3
     * inconsistency and does not persist the line.
     */
    private void preencherCamposMapeamentoDireto(Class classeEntidade) throws ParseException, Exception {
        for (Field field : camposMapeamentoDireto) {
            try {
                FieldLink annotation = field.getAnnotation(FieldLink.class);
                String valor = linhaAtual.substring(annotation.start() - 1, annotation.end());
                resolverMapeamentoDireto(annotation.sourceClass(), annotation, valor, field, classeEntidade);
            } catch (Exception ex) {
                registrarLog("Erro ao tentar inserir o campo " + field.getName() + "."
                        + identificarRegistro(entidadeAtual, linhaAtual));
                logger.error(getClass().getName() + " - metodo setaCamposComMapDireto", ex);
                if (!prosseguir && interativo && !isAbortado()) {
                    setAbortado(!perguntarProsseguir("Erro ao tentar inserir o campo " + field.getName() + "."
                            + identificarRegistro(entidadeAtual, linhaAtual)));
                }
                throw new Exception("Erro ao setar valor no objeto " + classeEntidade.getName() + "."
                        + identificarRegistro(entidadeAtual, linhaAtual));
            }
        }
    }

    /**
     * Turns the text slice into the annotation's targetClass, then looks up the entity in the
     * preloaded table using the Integer form of that value. For example, "007" read as an Integer
     * gives 7 and looks up key 7.
     */
    private void resolverMapeamentoDireto(Class targetEntity, FieldLink anotacaoCampo, String valorTexto, Field campo,
            Class classe) throws Exception {
        Object valor = null;
        Map<Object, Object> resultado = tabelasMapeamento.get(targetEntity);
        // A class with no lookup table makes every line fail, through the rethrow in
        // preencherCamposMapeamentoDireto.
        if (resultado == null) {
            throw new IllegalArgumentException("Não foi possível encontrar a lista das tabelas de "
                    + targetEntity.getSimpleName());
        }
        Object valorProcurado = converteValor(valorTexto, anotacaoCampo.targetClass(), campo.getName());
        if (valorProcurado != null) {
            valor = resultado.get(Integer.valueOf(valorProcurado.toString()));
        }
        // A blank slice or an unknown code leaves the field unset; it counts as an inconsistency
        // only when the field is required.
        if (valor != null) {
            setarCampo(entidadeAtual, campo, valor, classe);
        } else if (anotacaoCampo.required()) {
            inconsistencias.add("MSG 14: Não foi possível encontrar o campo " + campo.getName()
                    + " cujo valor é [" + valorTexto + "]." + identificarRegistro(entidadeAtual, linhaAtual));
        }
    }

    /**
     * Fills associations by running an HQL query built from the TransientLink key slices of the
     * line, with one query per ColumnFlag field. Exceptions are caught per field, so the record
     * goes on to be persisted.
     */
    private void preencherCamposMapeamentoIndireto(Class classeEntidade) {
        for (Field field : camposMapeamentoIndireto) {
            ColumnFlag annotation = field.getAnnotation(ColumnFlag.class);
            try {
                Class type = field.getType();
                List lista;
                // For Servidor, only the condition at this field's index among the ColumnFlag
                // fields is kept. This relies on the key list and the field list lining up by
                // position.
                if (entidadeAtual instanceof Servidor) {
                    lista = geraListaCamposChave(type);
                    String valorChave = (String) lista.get(camposMapeamentoIndireto.indexOf(field));
                    lista.clear();
                    lista.add(valorChave);
                } else {
                    lista = geraListaCamposChave(type);
                }
                Object registro = buscarRegistro(type, lista);
                // "-1" is the marker from buscarRegistro for several matches; such a result is
                // never assigned.
                if (registro != null && !registro.equals("-1")) {
                    setarCampo(entidadeAtual, field, registro, classeEntidade);
                }
                if (registro == null && annotation.enabled()) {
                    inconsistencias.add("Não foi possível encontrar o campo " + field.getName() + "."
                            + identificarRegistro(entidadeAtual, linhaAtual));
                } else if (registro != null && registro.equals("-1") && annotation.enabled()) {
                    inconsistencias
                            .add("Já existe uma instancia de " + field.getName()
                            + " cadastrada no banco de dados." + identificarRegistro(entidadeAtual, linhaAtual));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Errors are logged only while no answer to continue has been given; after that
                // they are dropped silently.
                if (!prosseguir) {
                    registrarLog("Erro ao inserir valor de campo com mapeamento indireto da classe "
                            + classeEntidade.getSimpleName() + "."
                            + identificarRegistro(entidadeAtual, linhaAtual));
                    logger.error(getClass().getName() + " - metodo setaCamposComMapIndireto", ex);
                    if (!prosseguir && interativo && !isAbortado()) {
                        setAbortado(!perguntarProsseguir("Erro ao inserir valor."
                                + identificarRegistro(entidadeAtual, linhaAtual)));
                    }
                }
            }
        }
    }

    /**
     * Calls the public setter named after the field with its exact declared type, so field
     * valorPago needs setValorPago(BigDecimal). Every reflective failure is wrapped in a plain
     * Exception, and the original cause goes only to the log.
     */
    private void setarCampo(Object objeto, Field campo, Object valor, Class classe)
            throws Exception {
        String nomeDoMetodo = "set"
                + campo.getName().substring(0, 1).toUpperCase()
                + campo.getName().substring(1);
        try {
            classe.getMethod(nomeDoMetodo, new Class[]{campo.getType()}).invoke(objeto, new Object[]{valor});
        } catch (IllegalAccessException ex) {
            logger.error(getClass().getName() + " - metodo set", ex);
            throw new Exception("Erro ao setar valor no objeto " + classe.getName());
        } catch (IllegalArgumentException ex) {
            logger.error(getClass().getName() + " - metodo set", ex);
            throw new Exception("Erro ao setar valor no objeto " + classe.getName());
        } catch (InvocationTargetException ex) {
            logger.error(getClass().getName() + " - metodo set", ex);
            throw new Exception("Erro ao setar valor no objeto " + classe.getName());
        } catch (NoSuchMethodException ex) {
            logger.error(getClass().getName() + " - metodo set", ex);
            throw new Exception("Erro ao setar valor no objeto " + classe.getName());
        } catch (SecurityException ex) {
            logger.error(getClass().getName() + " - metodo set", ex);
            throw new Exception("Erro ao setar valor no objeto " + classe.getName());
        }
    }

    /**
     * Converts a trimmed slice to the requested wrapper type. Blank text gives null for any type.
     * A parse failure adds an inconsistency and returns null, while an unsupported type throws.
     */
    private Object converteValor(String texto, Class tipo, String nomeCampo) {
        String valorLimpo = texto.trim();

        if (valorLimpo.equals("")) {
            return null;
        } else if (tipo.equals(String.class)) {
            return valorLimpo;
        } else if (tipo.equals(Integer.class)) {
            try {
                return new Integer(Integer.parseInt(valorLimpo));
            } catch (NumberFormatException ex) {
                inconsistencias.add("MSG 15: Erro ao converter valor de campo " + nomeCampo
                        + " para o formato numerico. " + identificarRegistro(entidadeAtual, linhaAtual));
                logger.error(getClass().getName() + " - metodo converteValor", ex);
                return null;
            }
        } else if (tipo.equals(Long.class)) {
            try {
                return new Long(Long.parseLong(valorLimpo));
            } catch (NumberFormatException ex) {
                inconsistencias.add("MSG 15: Erro ao converter valor de campo " + nomeCampo
                        + " para o formato numerico. " + identificarRegistro(entidadeAtual, linhaAtual));
                logger.error(getClass().getName() + " - metodo converteValor", ex);
                return null;
            }
        } else if (tipo.equals(BigDecimal.class)) {
            // Parses Brazilian notation, with a comma for decimals and dots for grouping:
            // "1.234,56" gives 1234.56. DecimalFormat.parse stops at the first character it cannot
            // read, so trailing text is ignored.
            DecimalFormat numberInstance = (DecimalFormat) DecimalFormat.getNumberInstance(new Locale("pt", "BR"));
            numberInstance.setMinimumFractionDigits(2);
            Number number;
            try {
                number = numberInstance.parse(valorLimpo);
            } catch (ParseException ex) {
                inconsistencias.add("MSG 15: Erro ao converter valor de campo " + nomeCampo
                        + " para o formato numerico." + identificarRegistro(entidadeAtual, linhaAtual));
                logger.error(getClass().getName() + " - metodo converteValor", ex);
                return null;
            }
            // Rounds to 2 places with HALF_DOWN, so "1,005" gives 1.00, not 1.01.
            return new BigDecimal(number.toString()).setScale(2, BigDecimal.ROUND_HALF_DOWN);
        } else if (tipo.equals(Date.class)) {
            SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
            try {
                // The pattern check runs before parsing, so text of the wrong shape is rejected
                // before SimpleDateFormat sees it.
                if (ehDataValida(valorLimpo)) {
                    return format.parse(valorLimpo);
                } else {
                    inconsistencias.add("MSG 16: Erro ao converter valor de campo " + nomeCampo
                            + " para o formato de data." + identificarRegistro(entidadeAtual, linhaAtual));
                    logger.error(getClass().getName() + " - metodo converteValor");
                    return null;
                }
            } catch (ParseException ex) {
                inconsistencias.add("MSG 16: Erro ao converter valor de campo " + nomeCampo
                        + " para o formato de data." + identificarRegistro(entidadeAtual, linhaAtual));
                logger.error(getClass().getName() + " - metodo converteValor", ex);
                return null;
            }
        } else if (tipo.equals(Short.class)) {
            try {
                return new Short(Short.parseShort(valorLimpo));
            } catch (NumberFormatException ex) {
                inconsistencias.add("MSG 15: Erro ao converter valor de campo " + nomeCampo
                        + " para o formato numérico." + identificarRegistro(entidadeAtual, linhaAtual));
                logger.error(getClass().getName() + " - metodo converteValor", ex);
                return null;
            }
        } else if (tipo.equals(Boolean.class)) {
            // Any text other than S/1/N/0 falls through to the unknown-type error below, so bad
            // flag values reject the field by throwing.
            if (valorLimpo.equals("S") || valorLimpo.equals("1")) {
                return Boolean.TRUE;
            } else if (valorLimpo.equals("N") || valorLimpo.equals("0")) {
                return Boolean.FALSE;
            }
        }
        inconsistencias.add("MSG 16: Erro causado por tipo de dado desconhecido pela aplicação. "
                + "Tipo encontrado: " + tipo.getSimpleName() + identificarRegistro(entidadeAtual, linhaAtual));
        throw new IllegalArgumentException("O Tipo de dado do campo " + nomeCampo + " não foi tratado.");
    }

    private boolean ehDataValida(String texto) {
        if (texto == null || texto.equals("")) {
            return false;
        }
        // Accepts exactly eight digits as ddMMyyyy, with day 01–31, month 01–12 and a year from
        // 1000 to 2999; whether the day exists in that month is not checked.
        return Pattern.compile("^(0[1-9]|[12][0-9]|3[01])(0[1-9]|1[012])[12][0-9]{3}$").matcher(texto).matches();
    }

    /**
     * Busca um único registro pelas condições informadas; devolve "-1" quando há mais de um.
     */
    private Object buscarRegistro(Class classeEntidade, List<String> condicoes) {
        // Joins the conditions into "where a = x and b = y"; each condition already ends in a
        // space. With an empty list the query has no where clause, so a table with more than one
        // row gives "-1".
        try {
            String condicao = "";
            for (String item : condicoes) {
                String novaCondicao = condicao + (condicao.equals("") ? "where "
                        : "and ");
                condicao = novaCondicao + item;
            }
            Query query = entityManager.createQuery("From " + classeEntidade.getSimpleName() + " "
                    + condicao);

            if (query == null) {
                return null;
            }
            return query.getSingleResult();
        } catch (NoResultException ex) {
            return null;
        } catch (NonUniqueResultException ex) {
            return "-1";
        }
    }

    /**
     * Only classes flagged 'S' are imported, and ordemImportacao sets the order in which processar
     * handles them.
     */
    private List<ClasseImportacao> carregarClassesImportacao() {
        return entityManager.createQuery("From ClasseImportacao where indicadorImportacao = 'S' "
                + "order by ordemImportacao asc").getResultList();
    }

    /**
     * Formats a key slice as an HQL literal. String values are quoted with single quotes doubled,
     * so O'B becomes 'O''B'. Other values lose one leading zero when longer than one character, so
     * "007" becomes "07" and "0" stays "0".
     */
    private String formatarValorChave(Class tipo, String valor) {
        String resultado;
        if (tipo.equals(String.class)) {
            resultado = "'" + valor.replace("'", "''") + "'";
        } else if (valor.substring(0, 1).equals("0") && (valor.length() > 1)) {
            resultado = valor.substring(1);
        } else {
            resultado = valor.trim();
        }
        if (!tipo.equals(String.class)) {
            // Builds a BigDecimal only to check the value. Non-numeric text throws
            // NumberFormatException, which reaches the ColumnFlag catch in
            // preencherCamposMapeamentoIndireto.
            new BigDecimal(resultado.trim());
        }
        return resultado;
    }

    /**
     * Builds one "label = value " condition for each TransientLink field aimed at the requested
     * class, in declared-field order. The label is used directly as the HQL property name.
     */
    private List<String> geraListaCamposChave(Class classeEntidade) {
        List lista = new ArrayList();
        for (Field field : camposChave) {
            TransientLink anotacao = null;
            try {
                anotacao = field.getAnnotation(TransientLink.class);

                if (anotacao.targetClass().equals(classeEntidade)) {
                    String.valueOf(MainFrame.unidadeGestora.getMesReferencia());
                    String valorChave = linhaAtual.substring(anotacao.start() - 1, anotacao.end());

                    String rotulo = anotacao.label();
                    String valorFormatado = formatarValorChave(field.getType(), valorChave);

                    lista.add(rotulo + " = " + valorFormatado + " ");
                }
            } catch (IndexOutOfBoundsException ex) {
                inconsistencias.add("Erro ao acessar os caracteres nas posições ("
                        + (anotacao.start() - 1) + "," + anotacao.end() + ")."
                        + identificarRegistro(entidadeAtual, linhaAtual));
                logger.error(getClass().getName() + " - metodo geraListaCamposChave", ex);
            }
        }
        return lista;
    }

    /**
     * Persists the entity only if bean validation passes and, when duplicate checking is on, the
     * entity's own count query finds no match. Validation errors are stored but do not count
     * toward the per-file limit.
     */
    private void persistirRegistro(Object objeto, Class classeEntidade) {
        List<String> erros = validarEntidade(objeto);
        if ((erros != null) && !erros.isEmpty()) {
            for (String erro : erros) {
                inconsistencias.add("Inconsistência no arquivo " + objeto.getClass().getSimpleName()
                        + " " + erro + " na linha " + numeroLinha);
            }
        } else {
            if (verificarDuplicados) {
                Query query = null;
                try {
                    // Expects each entity to offer getNamedQuery(Object, EntityManager) that
                    // returns a count query. If the reflective call fails, query stays null and
                    // the duplicate check is skipped.
                    query = (Query) classeEntidade.getMethod("getNamedQuery",
                            new Class[]{Object.class, EntityManager.class}).invoke(objeto,
                            new Object[]{objeto, entityManager});
                } catch (IllegalAccessException ex) {
                    contadorInconsistencias++;
                    ex.printStackTrace();
                } catch (IllegalArgumentException ex) {
                    contadorInconsistencias++;
                    ex.printStackTrace();
                } catch (InvocationTargetException ex) {
                    contadorInconsistencias++;
                    ex.printStackTrace();
                } catch (NoSuchMethodException ex) {
                    contadorInconsistencias++;
                    ex.printStackTrace();
                } catch (SecurityException ex) {
                    contadorInconsistencias++;
                    ex.printStackTrace();
                }
                // A null query or a failed count leaves total at 0, so the entity is persisted
                // anyway.
                Long total = new Long(0L);
                try {
                    if (query != null) {
                        total = (Long) query.getSingleResult();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    total = new Long(0L);
                }
                // An existing match skips the line silently; no inconsistency is recorded.
                if (total.intValue() > 0) {
                    return;
                }
            }
            // May throw EntityExistsException or PersistenceException, which importarTabela
            // reports per line.
            entityManager.persist(objeto);
        }
    }

    /**
     * Returns the live list, so callers see later additions and can change it.
     */
    public List<String> getLogs() {
        return logs;
    }

    public List<String> getInconsistencias() {
        return inconsistencias;
    }

    public List<ClasseImportacao> getClassesImportacao() {
        return classesImportacao;
    }

    /**
     * Stamps the management unit, when the entity has that setter, and the reference year and
     * month onto the entity. A missing year or month setter throws NoSuchMethodException, so every
     * line of that class fails.
     */
    private void setaReferencias(Class classeEntidade) throws Exception {
        Method metodoUnidade = null;
        try {
            metodoUnidade = classeEntidade.getMethod("setUnidadeGestora", UnidadeGestora.class);
        } catch (NoSuchMethodException ex) {
        }
        Method metodoAno = classeEntidade.getMethod("setAnoReferencia", Short.class);
        Method metodoMes = classeEntidade.getMethod("setMesReferencia", Short.class);
        try {
            if (metodoUnidade != null) {
                metodoUnidade.invoke(entidadeAtual, unidadeGestora);
            }
            metodoAno.invoke(entidadeAtual, unidadeGestora.getAnoReferencia());
            metodoMes.invoke(entidadeAtual, unidadeGestora.getMesReferencia());
        } catch (IllegalAccessException ex) {
            logger.error(getClass().getName() + " - metodo set", ex);
            throw new Exception("Erro ao setar valor no objeto " + classeEntidade.getName()
                    + identificarRegistro(entidadeAtual, linhaAtual));
        } catch (IllegalArgumentException ex) {
            logger.error(getClass().getName() + " - metodo set", ex);
            throw new Exception("Erro ao setar valor no objeto " + classeEntidade.getName()
                    + identificarRegistro(entidadeAtual, linhaAtual));
        } catch (InvocationTargetException ex) {
            logger.error(getClass().getName() + " - metodo set", ex);
            throw new Exception("Erro ao setar valor no objeto " + classeEntidade.getName()
                    + identificarRegistro(entidadeAtual, linhaAtual));
        }
    }

    private void registrarLog(String log) {
        logs.add(log);
    }

    /**
     * Valida uma entidade aplicando os constraints fornecidos nas anotações de
     * cada entidade.
     *
     * @param entidade Entidade que terá os constraints verificados.
     * @return Lista de strings com as mensagens de inconsistências nas entidades.
     */
    protected List<String> validarEntidade(Object entidade) {
        // Returns null rather than an empty list when there are no violations; persistirRegistro
        // checks for both.
        List<String> erros = new ArrayList<String>();
        Validator validator = validatorFactory.getValidator();
        Set<ConstraintViolation<Object>> constraintViolations = validator.validate(entidade);
        Iterator it = constraintViolations.iterator();
        while (it.hasNext()) {
            erros.add(((ConstraintViolation) it.next()).getMessage());
        }
        return erros.size() == 0 ? null : erros;
    }

    /**
     * Shows a Prosseguir/Abortar dialog with Abortar as the default. Only the first button, which
     * equals OK_OPTION, counts as continuing; closing the dialog counts as aborting. When already
     * aborted it returns true without showing anything.
     */
    private boolean perguntarProsseguir(String mensagem) {
        String[] opcoes = {"Prosseguir", "Abortar"};
        if (abortado) {
            return true;
        }

        int opcao = JOptionPane.showOptionDialog(janela, mensagem
                + "\nDeseja ignorar este erro e prosseguir?", "Prosseguir processando...",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, "Abortar");
        // Callers ask only while prosseguir is false, so once it is set to true it stays true for
        // the rest of the run.
        prosseguir = opcao == JOptionPane.OK_OPTION ? true : false;
        return opcao == JOptionPane.OK_OPTION ? true : false;

    }

    public boolean isAbortado() {
        return abortado;
    }

    public void setAbortado(boolean abortar) {
        this.abortado = abortar;
    }

    /**
     * Builds the location text for messages, "Linha: n do arquivo: name", followed by whatever the
     * entity's montaIdentificadorRegistro(String) returns for the raw line. It also changes the
     * shared numeroLinha from 0 to 1.
     */
    private String identificarRegistro(Object objeto, String linha) {
        Class classeRegistro = objeto.getClass();
        Method method = null;
        if (numeroLinha == 0) {
            numeroLinha = 1;
        }
        String identificacao = " Linha: " + numeroLinha + " do arquivo: " + classeAtual.getNomeArquivo() + " ";
        try {
            method = classeRegistro.getMethod("montaIdentificadorRegistro", String.class);
        } catch (NoSuchMethodException ex) {
            System.out.println("NoSuchMethodException");
        } catch (SecurityException ex) {
            System.out.println("SecurityException");
        }
        try {
            // If the entity has no such method, method is null and the NullPointerException is
            // caught below, so only the line and file part is returned.
            identificacao += (String) method.invoke(objeto, linha);
        } catch (IllegalAccessException ex) {
            logger.error("Erro ", ex);
            System.out.println("IllegalAccessException");
        } catch (IllegalArgumentException ex) {
            logger.error("Erro ", ex);
            System.out.println("IllegalArgumentException");
        } catch (InvocationTargetException ex) {
            logger.error("Erro ", ex);
            System.out.println("InvocationTargetException");
        } catch (Exception ex) {
            logger.error("Erro ", ex);
            System.out.println("Exception");
        }
        return identificacao;
    }
}
