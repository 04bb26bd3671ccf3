/*
 * Declares a Bean Validation constraint checked by MoneyValidator. It can be placed on a field,
 * getter or parameter, and is read at runtime to run that check and report its message.
 */
package dev.miretec.framework.validation.annotations;

import dev.miretec.framework.validation.validators.MoneyValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 金额（Long，单位分），不可为负数; null passes.
 *
 * @see MoneyValidator
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = MoneyValidator.class)
public @interface Money {

    // Reported when the check fails; each use can override it.
    String message() default "金额不可为负数";

    // Empty means the check runs in the Default group.
    Class<?>[] groups() default {};

    // Lets a use attach severity or other metadata for clients.
    Class<? extends Payload>[] payload() default {};
}
