package br.gov.pe.tce.sagres.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marca um relacionamento ManyToOne que deve ser omitido no resultado da
 * exportação
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ColumnFlag {
    /**
     * omitFields only checks that this annotation sits on a field with ManyToOne, so a field with
     * enabled = false is still omitted there.
     */
    boolean enabled() default true;
}
