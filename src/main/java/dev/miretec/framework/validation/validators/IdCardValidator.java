/*
 * Checks an ID number in two steps. The regex first fixes its shape, then the last character must
 * equal the check character computed from the first 17 digits.
 */
package dev.miretec.framework.validation.validators;

import dev.miretec.framework.validation.annotations.IdCard;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.regex.Pattern;

/**
 * @see IdCard
 */
public class IdCardValidator implements ConstraintValidator<IdCard, String> {

    /**
     * The pattern ensures the first 17 characters are digits, so charAt(i) - '0' is safe below.
     */
    private static final Pattern FORMAT = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the remainder: a remainder of 0 expects '1' and a remainder of 2 expects 'X'.
     */
    private static final String CHECKS = "10X98765432";

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        // Presence is left to NotNull or similar constraints.
        if (null == value) {
            return true;
        }
        if (!FORMAT.matcher(value).matches()) {
            return false;
        }
        // GB 11643 check digit: weighted sum of the first 17 digits modulo 11.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (value.charAt(i) - '0') * WEIGHTS[i];
        }
        // Uppercasing lets a lowercase x match the 'X' entry.
        return CHECKS.charAt(sum % 11) == Character.toUpperCase(value.charAt(17));
    }
}
