/*
 * Runtime field annotation meta-annotated with Jakarta's @Valid, with search and replacement
 * strings that both default to empty.
 */
package dev.miretec.framework.beans.meta;

import jakarta.validation.Valid;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Valid
public @interface SubBean {
    String search() default "";
    String replacement() default "";
}
