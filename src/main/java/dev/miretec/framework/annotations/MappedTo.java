/*
 * Field annotation that names a mapping target by value or by an expression string; both default
 * to empty, and Property embeds it through its mapping array.
 */
package dev.miretec.framework.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MappedTo {

    String value() default "";

    String expression() default "";

}
