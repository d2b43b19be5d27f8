package br.gov.pe.tce.sagres.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation usada para os atributos de classe "transitórios" (transient).
 * Na exportação, os campos do tipo "targetClass" têm seus transientes
 * inicializados.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TransientLink {

    /**
     * Read only when the field is also marked Transient.
     */
    int start();
    int end();
    String label() default "";
    /**
     * void.class means no target, and initTransientFields then skips the field.
     */
    Class targetClass() default void.class;

}
