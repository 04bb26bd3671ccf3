/*
 * Declares a Bean Validation constraint that delegates to PasswordValidator. It can be placed on a
 * field, getter or parameter, and is kept at runtime so the validator runs and reports the message
 * below on failure.
 */
package dev.miretec.framework.validation.annotations;

import dev.miretec.framework.validation.validators.PasswordValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 密码强度：字母、数字、符号至少三种，长度见 PasswordValidator; null passes.
 *
 * @see PasswordValidator
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = PasswordValidator.class)
public @interface Password {

    // Reported when the check fails; each use can override it.
    String message() default "密码需包含字母、数字、符号中的至少三种";

    // Empty means the check runs in the Default group.
    Class<?>[] groups() default {};

    // Lets a use attach severity or other metadata for clients.
    Class<? extends Payload>[] payload() default {};
}
