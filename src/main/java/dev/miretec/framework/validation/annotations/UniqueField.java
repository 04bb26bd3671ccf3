package dev.miretec.framework.validation.annotations;

import dev.miretec.framework.validation.validators.UniqueFieldValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 集合中的元素（或元素的 value 属性）不可重复; null passes.
 *
 * @see UniqueFieldValidator
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = UniqueFieldValidator.class)
public @interface UniqueField {

    /**
     * Property (or map key) compared between elements; ignored for strings and wrappers.
     */
    String value() default "";

    // Collections with fewer than two elements always pass, so a single element never triggers
    // this message.
    String message() default "存在重复的数据";

    // Bean Validation requires groups and payload on every constraint annotation.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
