package dev.miretec.framework.annotations;

import dev.miretec.framework.enums.NamedEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field marker binding the field to a NamedEnum type, which is required with no default.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
@Documented
public @interface EnumValue {
    Class<? extends NamedEnum> value();
}
