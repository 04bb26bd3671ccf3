/*
 * Bean Validation check that a password mixes letters, digits and the listed symbols. A framework
 * flag chooses whether the shorter minimum length applies.
 */
package dev.miretec.framework.validation.validators;

import dev.miretec.framework.constant.Frameworks;
import dev.miretec.framework.validation.annotations.Password;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.regex.Pattern;

public class PasswordValidator implements ConstraintValidator<Password, String> {

    /**
     * Needs at least three of letters, digits and the listed symbols, with length 12 to 18.
     */
    public static final String PATTERN = "^(?![a-zA-Z]+$)(?!\\d+$)(?![,.!?~`_+=@#$%^&*;<>':]+$)(?![a-zA-Z\\d]+$)(?![a-zA-Z,.!?~`_+=@#$%^&*;<>':]+$)(?![\\d,.!?~`_+=@#$%^&*;<>':]+$)[a-zA-Z\\d,.!?~`_+=@#$%^&*;<>':]{12,18}$";
    /**
     * Uses the same character classes and mix rules as PATTERN but accepts lengths 8 to 18. For
     * example, "ab1!ab1!" matches here but not PATTERN.
     */
    public static final String SHORT_PATTERN = "^(?![a-zA-Z]+$)(?!\\d+$)(?![,.!?~`_+=@#$%^&*;<>':]+$)(?![a-zA-Z\\d]+$)(?![a-zA-Z,.!?~`_+=@#$%^&*;<>':]+$)(?![\\d,.!?~`_+=@#$%^&*;<>':]+$)[a-zA-Z\\d,.!?~`_+=@#$%^&*;<>':]{8,18}$";

    /**
     * Nested holder, so both patterns are compiled once, when LazyHolder is first used rather than
     * when this validator class loads.
     */
    private static class LazyHolder {
        private static final Pattern normalRegex = Pattern.compile(PATTERN);
        private static final Pattern shortRegex = Pattern.compile(SHORT_PATTERN);
    }

    /**
     * Reads Frameworks.config on every call, so a change to the short-password setting affects
     * later checks. The password must not be null, because the matcher does not accept null.
     */
    public static boolean isValid(String password) {
        if (Frameworks.config.isShortPassword()) {
            return LazyHolder.shortRegex.matcher(password).matches();
        } else {
            return LazyHolder.normalRegex.matcher(password).matches();
        }
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        // Null passes, leaving presence to other constraints; any other value goes to the static
        // check.
        return null == value || isValid(value);
    }
}
