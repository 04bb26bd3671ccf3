/*
 * Field annotation holding an optional dictionary key, an optional NamedEnum type and an optional
 * name, each with an empty or placeholder default.
 */
package dev.miretec.framework.annotations;

import dev.miretec.framework.enums.BlankEnum;
import dev.miretec.framework.enums.NamedEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
@Documented
public @interface DictValue {

    String value() default "";

    /**
     * A Class member cannot default to null, so BlankEnum is the default and a check for
     * BlankEnum.class shows that no enum was chosen.
     */
    @SuppressWarnings("all")
    Class<? extends NamedEnum> enumType() default BlankEnum.class;

    String name() default "";

}
