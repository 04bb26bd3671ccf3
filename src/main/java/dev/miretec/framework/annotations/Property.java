/*
 * Describes a field or type with a key, a title, a description, readonly and inherited flags, an
 * order and a group, plus optional nested FormItem, MappedTo and Generation settings.
 */
package dev.miretec.framework.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;

@Target({ ElementType.FIELD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Repeatable(Properties.class)
public @interface Property {
    String key() default "";

    // value and title are a Spring AliasFor pair, so through Spring's annotation utilities setting
    // either one fills both, while plain reflection sees only what was written.
    @AliasFor("title")
    String value() default "";

    @AliasFor("value")
    String title() default "";

    String description() default "";

    boolean inherited() default false;

    boolean readonly() default false;

    int order() default 0;

    String group() default "";

    // Annotation members cannot be null, so these arrays serve as optional slots where an empty
    // array means none was given.
    FormItem[] form() default {};

    MappedTo[] mapping() default {};

    Generation[] generated() default {};
}
