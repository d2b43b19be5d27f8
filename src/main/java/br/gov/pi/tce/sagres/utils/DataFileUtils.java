/*
 * Writes entity tables and plain objects to .dat files using Java serialization. exportTable loads
 * every row of an entity and passes each through carregar, which swaps Hibernate proxies and
 * persistent collections for real objects and plain collections. It then writes the rows one after
 * another into a single stream. The vistos map is shared by all rows of one export, so each entity
 * instance is walked only once.
 */
package br.gov.pi.tce.sagres.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import org.hibernate.Hibernate;
import org.hibernate.collection.spi.PersistentCollection;
import org.hibernate.proxy.HibernateProxy;

/**
 * Arquivos binários (.dat) de dados: tabelas exportadas e objetos de configuração.
 */
public class DataFileUtils {

    /**
     * Grava em dir + entidade + ".dat" um objeto serializado por registro da entidade,
     * com as relações carregadas (objetos reais, não proxies do Hibernate).
     */
    public static File exportTable(String entidade, String dir, EntityManager em) throws IOException {
        // The name is concatenated into the query, so it must be an entity name such as Cargo. dir
        // must end with a separator: for example, out/ and Cargo give out/Cargo.dat.
        List<?> registros = em.createQuery("From " + entidade).getResultList();
        File arquivo = new File(dir + entidade + ".dat");
        // Keyed by identity, so two distinct instances that are equal by equals are still each
        // processed.
        Map<Object, Object> vistos = new IdentityHashMap<Object, Object>();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(arquivo))) {
            for (Object registro : registros) {
                // Each row is a separate writeObject call on the same stream, so a reader calls
                // readObject once per row; an instance shared by several rows is written once and
                // referenced afterwards.
                out.writeObject(carregar(registro, vistos));
            }
        }
        return arquivo;
    }

    /** Grava o objeto serializado em dir + nome + ".dat". */
    public static void saveObject(String dir, String nome, Object objeto) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dir + nome + ".dat"))) {
            out.writeObject(objeto);
        }
    }

    /** Troca proxies e coleções do Hibernate pelos objetos reais, percorrendo as relações. */
    private static Object carregar(Object objeto, Map<Object, Object> vistos) {
        if (objeto == null) {
            return null;
        }
        // unproxy initializes a proxy and returns the underlying entity; values that are not
        // entities, such as strings or dates, are returned as they are.
        Object real = Hibernate.unproxy(objeto);
        if (vistos.containsKey(real) || !real.getClass().isAnnotationPresent(Entity.class)) {
            return real;
        }
        // Recorded before the fields are walked, so a cycle such as A to B to A stops when it
        // reaches A again.
        vistos.put(real, real);
        // Walks up the superclasses so that inherited fields are replaced too.
        for (Class<?> c = real.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field campo : c.getDeclaredFields()) {
                if (Modifier.isStatic(campo.getModifiers()) || Modifier.isTransient(campo.getModifiers())
                        || campo.getType().isPrimitive()) {
                    continue;
                }
                try {
                    campo.setAccessible(true);
                    Object valor = campo.get(real);
                    if (valor instanceof PersistentCollection) {
                        // Iterating the collection loads it. Sets become a LinkedHashSet, which
                        // keeps the iteration order, and anything else becomes an ArrayList. The
                        // copy then replaces the field on the entity itself.
                        Collection<Object> copia = valor instanceof Set
                                ? new LinkedHashSet<Object>() : new ArrayList<Object>();
                        for (Object item : (Collection<?>) valor) {
                            copia.add(carregar(item, vistos));
                        }
                        campo.set(real, copia);
                    } else if (valor instanceof HibernateProxy
                            || (valor != null && valor.getClass().isAnnotationPresent(Entity.class))) {
                        campo.set(real, carregar(valor, vistos));
                    }
                } catch (IllegalAccessException | RuntimeException e) {
                    // campo inacessível: fica como está
                }
            }
        }
        return real;
    }
}
