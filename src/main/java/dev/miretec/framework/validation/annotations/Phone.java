/*
 * Declares a Bean Validation constraint checked by PhoneValidator. Its type attribute is read once
 * per use and decides which number formats the validator accepts.
 */
package dev.miretec.framework.validation.annotations;

import dev.miretec.framework.validation.enums.PhoneType;
import dev.miretec.framework.validation.validators.PhoneValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 电话号码：座机、手机或两者皆可，见 type; null passes.
 *
 * @see PhoneValidator
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = PhoneValidator.class)
public @interface Phone {

    // PhoneValidator reads this in initialize. TEL turns off the mobile pattern and MOBILE turns
    // off the landline pattern; ALL leaves both patterns on.
    PhoneType type() default PhoneType.ALL;

    // Reported when the check fails; each use can override it.
    String message() default "电话号码格式不正确";

    // Empty means the check runs in the Default group.
    Class<?>[] groups() default {};

    // Lets a use attach severity or other metadata for clients.
    Class<? extends Payload>[] payload() default {};
}
