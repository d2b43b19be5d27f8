/*
 * Runtime-retained field annotation carrying start and end positions and an optional label that
 * defaults to an empty string.
 */
package br.gov.pe.tce.sagres.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)

public @interface FixedField {

    int start();
    int end();
    String label() default "";

}
