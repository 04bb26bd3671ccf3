/*
 * Business assertions used as one-line guards. Each check reduces to a boolean and goes through
 * isTrue, which throws InvalidBusinessException with the caller's message when it is false.
 */
package dev.miretec.framework.utils;

import dev.miretec.framework.exception.biz.InvalidBusinessException;

import org.apache.commons.lang3.StringUtils;

/**
 * Business assertions: a failed one throws InvalidBusinessException with the given message.
 */
public class Assert {

    /**
     * Null, empty and whitespace-only text all fail, as StringUtils.isNotBlank decides.
     */
    public static void hasText(String text, String message) {
        isTrue(StringUtils.isNotBlank(text), message);
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new InvalidBusinessException(message);
        }
    }

    public static void isTrue(boolean expression) {
        // Used when the caller gives no message, so every failure still carries some text.
        isTrue(expression, "校验不通过！");
    }

    public static void notNull(Object object, String message) {
        isTrue(null != object, message);
    }
}
