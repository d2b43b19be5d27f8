/*
 * Runtime-retained field annotation carrying start and end positions, a required flag that
 * defaults to true, and source and target classes.
 */
package br.gov.pe.tce.sagres.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldLink {

    public int start();
    public int end();
    public boolean required() default true;
    public Class sourceClass();
    public Class targetClass();

}
