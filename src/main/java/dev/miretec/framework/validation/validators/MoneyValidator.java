package dev.miretec.framework.validation.validators;

import dev.miretec.framework.validation.annotations.Money;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * @see Money
 *      Spring验证框架的约束校验器
 *
 */
public class MoneyValidator implements ConstraintValidator<Money, Long> {

    @Override
    public boolean isValid(Long value, ConstraintValidatorContext context) {
        // Null passes so that absence is left to @NotNull; otherwise the amount must not be
        // negative.
        return null == value || value >= 0L;
    }

}
