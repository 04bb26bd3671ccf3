/*
 * Field annotation that pairs a required prop name with an optional field name and expression
 * string, and can be repeated through the nested List container.
 */
package dev.miretec.framework.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Repeatable(ComputedProps.List.class)
public @interface ComputedProps {
    String prop();

    // Annotation members cannot be null, so an empty string is the only way to leave field or
    // expression unset.
    String field() default "";

    String expression() default "";

    @Target({ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    @interface List {
        ComputedProps[] value();
    }
}
