/*
 * Describes how a field value is produced: a Strategy, source names in from and a template string,
 * either applied directly or embedded in Property.generated.
 */
package dev.miretec.framework.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.ANNOTATION_TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Generation {

    // NONE is the default, so an annotation with no value states that no generation strategy is
    // chosen.
    Strategy value() default Strategy.NONE;

    String[] from() default {};

    String template() default "";

    enum Strategy {
        NONE,
        NAME,
        CODE,
        UUID,
        TIMESTAMP,
        TRANSACTION
    }
}
