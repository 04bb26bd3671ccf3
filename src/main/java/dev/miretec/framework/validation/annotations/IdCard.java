/*
 * Declares a Bean Validation constraint whose check is done by IdCardValidator. It can be placed
 * on a field, getter or parameter, and at runtime it triggers that validator.
 */
package dev.miretec.framework.validation.annotations;

import dev.miretec.framework.validation.validators.IdCardValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 18 位居民身份证号码，含校验位; null passes.
 *
 * @see IdCardValidator
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = IdCardValidator.class)
public @interface IdCard {

    // Reported when the check fails; each use can override it.
    String message() default "身份证号码格式不正确";

    // Empty means the check runs in the Default group.
    Class<?>[] groups() default {};

    // Lets a use attach severity or other metadata for clients.
    Class<? extends Payload>[] payload() default {};
}
