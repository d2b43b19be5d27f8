/*
 * Exports the records of each ClasseExportacao row flagged for export as XStream XML files and
 * packs them into a final archive named from the managing unit's code, month and year. exportAll
 * drives the run: for each class, exportClass loads records through JPQL, fills transient fields
 * where the entity defines inicializaTransientes, trims fields on the shared XStream instance and
 * writes 5000-record chunks. The chunks are zipped, hashed with MD5, bundled and compressed again.
 * Status, record count and a summed value go back into the ClasseExportacao objects, user messages
 * collect in logs, and the EntityManager's transaction is restarted for each class.
 */
package br.gov.pe.tce.sagres.validacao;

import br.gov.pe.tce.sagres.util.ColumnFlag;
import br.gov.pe.tce.sagres.util.SumColumn;
import br.gov.pe.tce.sagres.util.TextFile;
import br.gov.pe.tce.sagres.util.TransientLink;
import br.gov.pe.tce.sagres.entity.ClasseExportacao;
import br.gov.pe.tce.sagres.entity.EntityTCE;
import br.gov.pe.tce.sagres.entity.UnidadeGestora;
import br.gov.pi.tce.sagres.utils.ZipArchiver;
import br.gov.pi.tce.sagres.utils.FileLoader;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipException;

import javax.persistence.EntityManager;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NoResultException;
import javax.persistence.Transient;
import javax.swing.JProgressBar;

import org.apache.log4j.Logger;

public class DataExporter {

    private EntityManager entityManager;
    private File baseDir;
    /**
     * User-facing messages added by log and exposed to callers through getLogs.
     */
    private List<String> logs;
    /**
     * Loaded once in the constructor; exportClass writes status, record count, summed value and
     * informacoes back into these same objects.
     */
    private List<ClasseExportacao> classes;
    /**
     * A single XStream instance serves the whole run, so aliases and omitted fields registered for
     * one class stay in effect for the classes exported after it.
     */
    private XStream xstream;
    /**
     * Supplies the reference year and month for record filtering and sums, and the code, month and
     * year used in the final archive name.
     */
    private UnidadeGestora unit;
    /**
     * "/" is used when the os.name property contains LINUX, otherwise File.separator; this serves
     * chunk files and old-file cleanup, while the archive paths use the file.separator property.
     */
    private final String separator =
            System.getProperty("os.name").toUpperCase().contains("LINUX")
            ? "/"
            : File.separator;
    private Logger logger = Logger.getLogger(DataExporter.class);

    public DataExporter(EntityManager entityManager, File baseDir,
            UnidadeGestora unit) {
        xstream = new XStream();
        this.entityManager = entityManager;
        this.baseDir = baseDir;
        logs = new ArrayList<String>();
        // entityManager must be non-null: the export list is queried here, before the transaction
        // handling below.
        classes = loadExportClasses();
        this.unit = unit;
        // A transaction left active by earlier use is rolled back, then a new one is begun and
        // left open for the export.
        if (this.entityManager.getTransaction().isActive())
            this.entityManager.getTransaction().rollback();
        this.entityManager.getTransaction().begin();
    }

    /**
     * jPBWait must be non-null, since its text is updated for each class before that class is
     * exported.
     */
    public void exportAll(final JProgressBar jPBWait) throws Exception {
        List<File> arquivos = new ArrayList<File>();
        for (ClasseExportacao classeExportacao : getClasses()) {
            System.out.println("Exportando dados <<" +
                    classeExportacao.getNomeClasse() + " : " + new Date());
            jPBWait.setString("Exportando dados <<" +
                    classeExportacao.getNomeClasse() + ">>");
            jPBWait.repaint();
            log("   ");
            log("Gerando arquivo " + classeExportacao.getNomeClasse() + ".xml");
            List<File> files = exportClass(classeExportacao);
            if (files != null)
                arquivos.addAll(files);
        }
        // zipFiles packs every chunk into arquivos.zip and deletes the chunks; writeHashFile then
        // stores that archive's MD5 in hash.txt.
        File arquivoCompactado = zipFiles(arquivos);
        File arquivoHash = writeHashFile(arquivoCompactado);
        ZipArchiver zip = new ZipArchiver();
        // dados.zip bundles the chunk archive with its hash file, and the bundle itself is then
        // compressed into the final archive.
        File dados = new File(baseDir.getAbsolutePath() +
                System.getProperty("file.separator") +
                "dados.zip");
        File[] files = { arquivoCompactado, arquivoHash };
        try {
            zip.compress(dados, files);
            zip.finish();
            // The final name is code, two-digit month, year and FP.zip; for example, code 123 with
            // month 3 and year 2015 gives 123032015FP.zip, and month 11 gives 123112015FP.zip.
            zip.compressWithPassword(baseDir.getAbsolutePath() +
                System.getProperty("file.separator") +
                unit.getCodigoUG() +
                (unit.getMesReferencia().shortValue() > 9
                    ? unit.getMesReferencia()
                    : "0" + unit.getMesReferencia()) +
                unit.getAnoReferencia() + "FP.zip", dados.getAbsolutePath(),
                "<ZIP_PASSWORD>");
        } catch (ZipException ex) {
            log("  ");
            log("Não foi possível gerar o arquivo com os dados da " +
                    "exportação.");
            log("Verifique se o sistema possui permissão de escrita na pasta" +
                    " de Exportação.");
            // Callers get an Exception with an empty message; the explanation for the user is in
            // logs.
            throw new Exception("");
        } catch (IOException ex) {
            log("  ");
            log("Não foi possível gerar o arquivo com os dados da " +
                    "exportação.");
            log("Verifique se o sistema possui permissão de escrita na pasta" +
                    " de Exportação.");
            throw new Exception("");
        }

        // The intermediate files are removed only after the final archive is written; on a failure
        // above, they stay in baseDir.
        arquivoHash.delete();
        arquivoCompactado.delete();
        dados.delete();
    }

    /**
     * Grava os objetos retornados no arquivo xml.
     *
     */
    private File writeChunk(ClasseExportacao classeExportacao, String xml,
            int sequencial) throws IOException {
        try {
            // The first chunk of a class deletes existing XML files whose names start with the
            // class name, so leftovers from an earlier run are not appended to.
            if (sequencial == 1)
                deleteOldFiles(classeExportacao.getNomeClasse());
            // Chunks are named class name plus sequence number: for class X, X1.xml, then X2.xml
            // and so on.
            File file = new File(baseDir.getAbsolutePath() +
                    separator + classeExportacao.getNomeClasse() +
                    sequencial + ".xml");
            // A new file receives the XML encoded as ISO-8859-1 bytes; an existing file is
            // appended to through FileWriter in the platform default encoding.
            if (!file.exists()) {
                FileOutputStream fs = new FileOutputStream(file);
                try {
                    byte[] arquivo = xml.getBytes("ISO-8859-1");
                    fs.write(arquivo);
                    fs.flush();
                } finally {
                    fs.close();
                }
            } else {
                BufferedWriter out = new BufferedWriter(new FileWriter(file,
                        true));
                try {
                    out.write(xml);
                } finally {
                    out.close();
                }
            }
            return file;
        } catch(IOException ex) {
            // The error is logged and rethrown, reaching exportClass's inner handler, which marks
            // the class as Erro.
            logger.error("Erro ao abrir arquivo " +
                    classeExportacao.getNomeClasse() + ".xml", ex);
            throw ex;
        }
    }

    private File zipFiles(List<File> arquivos) throws Exception {
        // Both failure paths log, remove the chunk files and rethrow; deleteFiles is needed here
        // because zipFilesTo removes the chunks only after compress returns.
        try {
            return zipFilesTo(arquivos, baseDir.getAbsolutePath() +
                    System.getProperty("file.separator"));
        } catch(ZipException ex) {
            log("  ");
            log("Não foi possível gerar o arquivo com os dados da exportação.");
            log("  ");
            log("Verifique se o sistema possui permissão de escrita na pasta" +
                    " de Exportação.");
            deleteFiles(arquivos);
            throw new Exception("");
        } catch (IOException ex) {
            log("  ");
            log("Não foi possível gerar o arquivo com os dados da exportação.");
            log("  ");
            log("Verifique se o sistema possui permissão de escrita na pasta" +
                    " de Exportação.");
            deleteFiles(arquivos);
            throw new Exception("");
        }
    }

    private File writeHashFile(File arquivoZip) throws Exception {
        try {
            File saida = new File(baseDir.getAbsolutePath() +
                    System.getProperty("file.separator") + "hash.txt");
            // The whole archive is read into memory and hashed; the 32-character lowercase hex
            // digest overwrites any earlier hash.txt.
            byte[] arq = FileLoader.readBytes(arquivoZip);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] resultado = md5.digest(arq);
            String hash = toHex(resultado);
            TextFile arqTexto = new TextFile(saida);
            arqTexto.write(hash);
            return saida;
        } catch (NoSuchAlgorithmException ex) {
            // Returns null when the MD5 algorithm is unavailable.
            return null;
        } catch (IOException ex) {
            log("  ");
            log("Não foi possível gerar o arquivo Hash com os dados da " +
                    "exportação.");
            log("Verifique se o sistema possui permissão de escrita na pasta" +
                    " de Exportação.");
            throw new Exception("");
        }
    }

    /**
     * Converts the first 16 bytes, the MD5 digest length, into two lowercase hex digits each; the
     * 0xff mask maps signed bytes to 0 to 255, e.g. byte -1 becomes 255, which gives 'f' from
     * 255/16 = 15 and 'f' from 255%16 = 15.
     */
    private String toHex(byte[] codigo) {
        String hexDigits = "0123456789abcdef";
        StringBuffer sbuffer = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            int value = codigo[i] & 0xff;
            sbuffer.append(hexDigits.charAt(value / 16));
            sbuffer.append(hexDigits.charAt(value % 16));
        }
        return String.valueOf(sbuffer);
    }

    private File zipFilesTo(List<File> arquivos, String path)
            throws ZipException, IOException {
        ZipArchiver zip = new ZipArchiver();
        // path must end with a separator, since the file name is appended to it directly.
        File arquivoCompactado = new File(path + "arquivos.zip");
        zip.compress(arquivoCompactado, arquivos.toArray(new File[0]));
        deleteFiles(arquivos);
        return arquivoCompactado;
    }

    /**
     * Exclui os arquivos da lista.
     *
     */
    private void deleteFiles(List<File> arquivos) {
        for (File file : arquivos) {
            file.delete();
        }
    }

    /**
     * Exporta os registros de uma classe para arquivos xml no
     * diretório de exportação, em blocos de 5000 registros.
     *
     */
    private List<File> exportClass(ClasseExportacao classeExportacao) {
        // The list holds the chunk files written so far, so an error partway still returns the
        // chunks already produced.
        List<File> output = new ArrayList<File>();
        try {
            // Entities are resolved by simple name inside the entity package; an unknown name
            // lands in the ClassNotFoundException handler, which logs it and returns an empty list
            // without setting any status.
            Class classe = Class.forName("br.gov.pe.tce.sagres.entity." +
                    classeExportacao.getNomeClasse());
            List<Object> listaObjetos = loadRecords(classe);
            if (listaObjetos == null || listaObjetos.size() == 0)
                log("    >>Arquivo " + classeExportacao.getNomeClasse() +
                        " sem registros.");
            else log("    >>Arquivo " + classeExportacao.getNomeClasse() +
                    " gerado com " + listaObjetos.size() + " registros.");
            try {
                System.out.println("inicializarTransientesTransiente: " +
                        classe.getName());
                // Transients are filled before serialization so their values are present when
                // toXML reads the objects.
                initTransients(classe, listaObjetos);
                // The alias makes XStream use the simple class name as the XML element name
                // instead of the fully qualified one.
                this.xstream.alias(classe.getSimpleName(),
                        Class.forName(classe.getName()));
                System.out.println("omiteAtributosDesnecessarios: " +
                        classe.getName());
                omitFields(this.xstream, classe);
                String xml = "";
                int sequencial = 0;
                List<Object> listaObjetosAuxiliar = new ArrayList<Object>();
                // Example: 12000 records flush a chunk at the 5000th and 10000th record, and the
                // remaining 2000 form chunk 3. Lists of 5000 or fewer go out as a single chunk; an
                // empty list still produces file 1.
                if (listaObjetos.size() > 5000) {
                    int n = 0;
                    for (Object o : listaObjetos) {
                        n++;
                        listaObjetosAuxiliar.add(o);
                        if (n % 5000 == 0) {
                            xml = this.xstream.toXML(listaObjetosAuxiliar);
                            sequencial++;
                            output.add(writeChunk(classeExportacao, xml,
                                    sequencial));
                            listaObjetosAuxiliar.clear();
                        }
                    }

                    if (listaObjetosAuxiliar.size() > 0) {
                        xml = this.xstream.toXML(listaObjetosAuxiliar);
                        sequencial++;
                        output.add(writeChunk(classeExportacao, xml,
                                sequencial));
                        listaObjetosAuxiliar.clear();
                    }
                } else {
                    xml = this.xstream.toXML(listaObjetos);
                    sequencial++;
                    output.add(writeChunk(classeExportacao, xml, sequencial));
                }
                // Status, record count and value are set only after every chunk has been written.
                classeExportacao.setSituacao("OK");
                classeExportacao.setRegistrosLidos(listaObjetos.size());
                classeExportacao.setValor(sumFormatted(classe));
                // A count of zero gets Nada a Informar; otherwise informacoes is reset to an empty
                // string.
                if (listaObjetos.size() == 0)
                    classeExportacao.setInformacoes("Nada a Informar");
                else classeExportacao.setInformacoes("");
                return output;
            } catch (Exception e) {
                e.printStackTrace();
                classeExportacao.setSituacao("Erro");
                return output;
            }
        } catch (ClassNotFoundException ex) {
            logger.error("Erro na classe: " + getClass().getName() +
                    " ao " + "processar a classe " +
                    classeExportacao.getNomeClasse(), ex);
            return output;
        } catch (Exception e) {
            e.printStackTrace();
            return output;
        }
    }

    /**
     * getDeclaredField sees only fields declared by the class itself, so an anoReferencia
     * inherited from a superclass does not count and that entity is exported unfiltered.
     */
    private boolean hasReferenceYear(Class classe) {
        try {
            classe.getDeclaredField("anoReferencia");
            return true;
        } catch (NoSuchFieldException ex) {
            return false;
        }
    }

    /**
     * The first declared field annotated with SumColumn is summed; without one, the value shown is
     * "-   ".
     */
    private String sumFormatted(Class classe) {
        String campoSoma = "";
        for (Field field : classe.getDeclaredFields()) {
            if (field.getAnnotation(SumColumn.class) != null) {
                campoSoma = field.getName();
                break;
            }
        }
        if (campoSoma.equals(""))
            return "-   ";
        BigDecimal decimal = BigDecimal.ZERO;
        try {
            if (hasReferenceYear(classe)) {
                // The cast requires the sum to come back as BigDecimal; any other result type
                // throws ClassCastException, which exportClass turns into Erro.
                decimal = (BigDecimal)
                entityManager.createQuery("select sum(" +
                    campoSoma + ") From " + classe.getSimpleName() + " where " +
                    "anoReferencia = " + unit.getAnoReferencia() + " and " +
                    "mesReferencia = " + unit.getMesReferencia())
                    .getSingleResult();
            } else {
                decimal = (BigDecimal)
                entityManager.createQuery("select sum(" +
                    campoSoma + ") From " + classe.getSimpleName())
                    .getSingleResult();
            }
        } catch (NoResultException e) {
        }
        // A null sum, as happens when no rows match, is shown as R$ 0,00; otherwise the total is
        // formatted as Brazilian real currency.
        if (decimal == null)
            return "R$ 0,00";
        return NumberFormat.getCurrencyInstance(new Locale("pt", "BR"))
                .format(decimal);
    }

    /**
     * Adds a fetch join for each declared ManyToOne field so related entities load together with
     * the records; for fields a (nullable) and b (not nullable) the result is " left join fetch
     * e.a  inner join fetch e.b ".
     */
    private String joinFetchClause(Class classe) {
        String s = "";
        for (Field field : classe.getDeclaredFields()) {
            if(field.isAnnotationPresent(ManyToOne.class)) {
                // Each ManyToOne field must also carry JoinColumn, otherwise getAnnotation returns
                // null and this line throws NullPointerException. A nullable join uses a left join
                // so records without a related entity are kept.
                if (field.getAnnotation(JoinColumn.class).nullable())
                    s += " left join fetch e." + field.getName() + " ";
                else s += " inner join fetch e." + field.getName() + " ";
            }
        }
        return s;
    }

    private List<Object> loadRecords(Class classe) {
        // Each class starts in a fresh transaction; an active one, including the constructor's, is
        // rolled back rather than committed.
        if (entityManager.getTransaction().isActive())
            entityManager.getTransaction().rollback();
        entityManager.getTransaction().begin();
        // The alias e is used by both the fetch joins and the year and month filter.
        if (hasReferenceYear(classe)) {
            return entityManager.createQuery("From " + classe.getSimpleName() +
                    " e " + joinFetchClause(classe) + " where " +
                    "e.anoReferencia = " + unit.getAnoReferencia() +
                    " and e.mesReferencia = " + unit.getMesReferencia())
                    .getResultList();
        } else {
            return entityManager.createQuery("From " + classe.getSimpleName() +
                    " e " + joinFetchClause(classe)).getResultList();
        }
    }

    public List<ClasseExportacao> getClasses() {
        return classes;
    }

    public List<String> getLogs() {
        return logs;
    }

    /**
     * Carrega do banco de dados o conjunto de classes
     * a ser exportado para arquivo xml.
     *
     */
    private List<ClasseExportacao> loadExportClasses() {
        // Only rows with indicadorExportacao equal to 'S' are exported, in the order the query
        // returns them.
        List<ClasseExportacao> lista = entityManager.createQuery(
            "From ClasseExportacao where indicadorExportacao = 'S'")
            .getResultList();
        return lista;
    }

    /**
     * Adiciona uma mensagem à lista de logs.
     *
     */
    private void log(String log) {
        logs.add(log);
    }

    /**
     * Omite os atributos desnecessários para exportação.
     *
     */
    private void omitFields(XStream stream, Class classe)
            throws ClassNotFoundException {
        // changeSupport is dropped for EntityTCE and serialVersionUID for the class being
        // processed.
        stream.omitField(EntityTCE.class, "changeSupport");
        stream.omitField(classe, "serialVersionUID");
        for (Field field : classe.getDeclaredFields()) {
            // List fields and ManyToOne fields carrying ColumnFlag are omitted; other fields typed
            // as classes from the entity package are processed recursively so their nested fields
            // are trimmed too, and a field of the class's own type is not recursed into.
            if (field.getType().equals(List.class) ||
                    (field.getAnnotation(ManyToOne.class) != null &&
                            field.getAnnotation(ColumnFlag.class) != null)) {
                stream.omitField(classe, field.getName());
            } else if (field.getType().getName()
                    .startsWith("br.gov.pe.tce.sagres.entity") &&
                    !field.getType().equals(classe))
                omitFields(stream, field.getType());
        }
    }

    /**
     * Inicializa os atributos transient na classe.
     *
     */
    private void initTransients(Class classe, List<Object> listaObjetos)
            throws Exception {
        Method method;
        try {
            // Entities without a public inicializaTransientes method are exported without any
            // transient initialization.
            method = classe.getMethod("inicializaTransientes");
        } catch (NoSuchMethodException e) {
            return;
        } catch (SecurityException ex) {
            return;
        }
        for (Object o : listaObjetos) {
            try {
                // Linked targets are initialized before the record's own inicializaTransientes
                // runs; any failure propagates to exportClass, which marks the class Erro.
                initTransientFields(classe, o);
                method.invoke(o);
            } catch (IllegalAccessException ex) {
                throw ex;
            } catch (IllegalArgumentException ex) {
                throw ex;
            } catch (InvocationTargetException ex) {
                throw ex;
            } catch (Exception ex) {
                throw ex;
            }
        }
    }

    /**
     * Inicializa os transientes dos objetos ligados pelos campos anotados
     * com TransientLink, e aplica isso recursivamente nas classes alvo.
     *
     */
    private void initTransientFields(Class classe, Object o)
            throws Exception {
        // Only fields that getTransientAnnotation accepts and whose targetClass is not void
        // trigger a scan of this class's fields for ones typed as that target class.
        for (Field campo : classe.getDeclaredFields()) {
            Class classeAlvo = null;
            TransientLink anotacaoCampo = getTransientAnnotation(campo);
            if (anotacaoCampo != null) {
                classeAlvo = anotacaoCampo.targetClass();
                if(!classeAlvo.equals(void.class)) {
                    for (Field campotransiente : classe.getDeclaredFields()) {
                        // A field matches when its type name, with the "class " prefix removed,
                        // equals the target's name. initTransientTarget runs first, and only a
                        // false result, meaning some target transient is still null, triggers
                        // recursion into the object returned by the field's getter.
                        if (campotransiente.getType().toString()
                                .replace("class ", "")
                                .equals(classeAlvo.getName()) &&
                                !initTransientTarget(classe, classeAlvo, o,
                                        campotransiente))
                            initTransientFields(classeAlvo, classe.getMethod(
                                    "get" + campotransiente.getName()
                                    .substring(0, 1).toUpperCase() +
                                    campotransiente.getName().substring(1))
                                    .invoke(o));
                    }
                }
            }
        }
    }

    /**
     * Checa se o valor dos campos "transient" estão alimentados.
     *
     */
    private boolean transientsFilled(Class classe, Object o) {
        // The result starts true and is combined with a null check per TransientLink getter.
        // Missing or blocked getters assign true and invocation errors assign false, so a later
        // field's outcome replaces earlier ones.
        boolean camposTransientesEstaoAlimentados = true;
        for (Field campo : classe.getDeclaredFields()) {
            Annotation anotacao = getTransientAnnotation(campo);
            if (anotacao != null) {
                try {
                    // The getter name is "get" plus the field name with its first letter
                    // upper-cased, e.g. field unidade gives getUnidade.
                    Method metodoGetClasse = classe.getMethod("get"
                            + campo.getName().substring(0, 1).toUpperCase()
                            + campo.getName().substring(1));
                    Object objetoGet = metodoGetClasse.invoke(o);
                    camposTransientesEstaoAlimentados =
                            camposTransientesEstaoAlimentados && objetoGet !=
                            null;
                } catch (NoSuchMethodException ex) {
                    camposTransientesEstaoAlimentados = true;
                } catch (SecurityException ex) {
                    camposTransientesEstaoAlimentados = true;
                } catch (IllegalAccessException ex) {
                    camposTransientesEstaoAlimentados = false;
                } catch (IllegalArgumentException ex) {
                    camposTransientesEstaoAlimentados = false;
                } catch (InvocationTargetException ex) {
                    camposTransientesEstaoAlimentados = false;
                } catch (Exception ex) {
                    camposTransientesEstaoAlimentados = false;
                }
            }
        }
        return camposTransientesEstaoAlimentados;
    }

    /**
     * Busca a anotação "TransientLink" nos atributos da classe.
     *
     */
    private TransientLink getTransientAnnotation(Field field) {
        TransientLink anotacao = null;
        // A field needs both the JPA Transient annotation and TransientLink; TransientLink alone
        // yields null.
        if (field.isAnnotationPresent(Transient.class) &&
                field.isAnnotationPresent(TransientLink.class)) {
            try {
                anotacao = field.getAnnotation(TransientLink.class);
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }
        }
        return anotacao;
    }

    /**
     * Chama "inicializaTransientes" no objeto do campo informado e
     * verifica se os seus campos "transient" ficaram alimentados.
     *
     */
    private boolean initTransientTarget(Class classe, Class classeAlvo,
            Object o, Field campo) {
        try {
            // Every exception, including a null linked object or a missing inicializaTransientes,
            // returns true, so initTransientFields does not recurse for that field.
            Method metodoGetClasse = classe.getMethod("get" +
                    campo.getName().substring(0, 1).toUpperCase() +
                    campo.getName().substring(1));
            Object objetoClasseAlvo = metodoGetClasse.invoke(o);
            Method metodoIniTransientesClasseAlvo =
                    classeAlvo.getMethod("inicializaTransientes");
            metodoIniTransientesClasseAlvo.invoke(objetoClasseAlvo);
            return transientsFilled(classeAlvo, objetoClasseAlvo);
        } catch (NoSuchMethodException e) {
            return true;
        } catch (SecurityException ex) {
            return true;
        } catch (IllegalAccessException ex) {
            return true;
        } catch (IllegalArgumentException ex) {
            return true;
        } catch (InvocationTargetException ex) {
            return true;
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Excluir os arquivos antigos.
     *
     */
    private void deleteOldFiles(String nomeClasse) {
        String path = baseDir.getAbsolutePath() + separator;
        File directory = new File(path);
        FilenameFilter filter = new PrefixExtensionFilter(nomeClasse, "xml");
        // baseDir must be an existing directory; otherwise listFiles returns null and the loop
        // throws.
        File[] oldFiles = directory.listFiles(filter);
        for (File oldFile : oldFiles) oldFile.delete();
    }

    /**
     * Filtrador de nome de arquivos.
     */
    class PrefixExtensionFilter implements FilenameFilter {
        private String prefix;
        private String extension;
        public PrefixExtensionFilter(String prefix, String extension) {
            this.prefix = prefix;
            this.extension = extension;
        }
        @Override
        public boolean accept(File directory, String filename) {
           // A name passes when it meets every non-null criterion: it starts with prefix and ends
           // with a dot plus extension. For example, prefix Foo with extension xml accepts
           // Foo1.xml and rejects Foo1.txt. With both null, every name passes.
           boolean fileOK = true;
           if (prefix != null)
               fileOK &= filename.startsWith(prefix);
           if (extension != null)
               fileOK &= filename.endsWith('.' + extension);
           return fileOK;
       }
    }
}
