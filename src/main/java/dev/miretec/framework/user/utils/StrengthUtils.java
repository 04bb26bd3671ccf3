/*
 * Holds password strength patterns and a check that delegates to PasswordValidator.
 */
package dev.miretec.framework.user.utils;

import dev.miretec.framework.validation.validators.PasswordValidator;

public abstract class StrengthUtils {

    /**
     * Six negative lookaheads reject letters-only, digits-only, symbols-only or any two-class mix,
     * so all three classes are required, in 12–18 characters.
     */
    public static final String PATTERN = "^(?![a-zA-Z]+$)(?!\\d+$)(?![,.!?~`_+=@#$%^&*;<>':]+$)(?![a-zA-Z\\d]+$)(?![a-zA-Z,.!?~`_+=@#$%^&*;<>':]+$)(?![\\d,.!?~`_+=@#$%^&*;<>':]+$)[a-zA-Z\\d,.!?~`_+=@#$%^&*;<>':]{12,18}$";

    /**
     * Same rules, but 8–18 characters.
     */
    public static final String SHORT_PATTERN = "^(?![a-zA-Z]+$)(?!\\d+$)(?![,.!?~`_+=@#$%^&*;<>':]+$)(?![a-zA-Z\\d]+$)(?![a-zA-Z,.!?~`_+=@#$%^&*;<>':]+$)(?![\\d,.!?~`_+=@#$%^&*;<>':]+$)[a-zA-Z\\d,.!?~`_+=@#$%^&*;<>':]{8,18}$";

    public static boolean isValid(String pwd) {
        return PasswordValidator.isValid(pwd);
    }
}
