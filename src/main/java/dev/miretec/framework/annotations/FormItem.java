/*
 * Form hints for a field: a component name, key/value props, a layout and help text; it can also
 * target annotation types, and Property embeds it through its form array.
 */
package dev.miretec.framework.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface FormItem {
    String component() default "";

    Prop[] props() default {};

    String layout() default "";
    String help() default "";

    // Prop is used as a member value inside props, where its FIELD target does not apply; each
    // entry has to supply both key and value.
    @Target({ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    @interface Prop {
        String key();
        String value();
    }
}
