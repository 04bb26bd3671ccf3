/*
 * Repeatable condition annotation with optional field, value and expression strings, all empty by
 * default; it applies to fields, types and other annotation declarations.
 */
package dev.miretec.framework.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The ANNOTATION_TYPE target lets this act as a meta-annotation, so a condition can be declared
 * once on another annotation type.
 */
@Target({ElementType.ANNOTATION_TYPE, ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Repeatable(ConditionOn.List.class)
public @interface ConditionOn {

    String field() default "";

    String value() default "";

    String expression() default "";

    // A container's targets must be a subset of the repeatable annotation's targets, and here they
    // match all three element kinds.
    @Target({ElementType.FIELD, ElementType.TYPE, ElementType.ANNOTATION_TYPE})
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    @interface List {
        // Unlike ComputedProps.List, this array has an empty default.
        ConditionOn[] value() default {};
    }

}
