/*
 * Holds PW_ENCORDER_SALT, a public static int that starts at 12 and is not final, so any code can
 * change it.
 */
package dev.miretec.framework.constant;

public class UserConstant {
    /**
     * 加密复杂度
     */
    public static int PW_ENCORDER_SALT = 12;
}
