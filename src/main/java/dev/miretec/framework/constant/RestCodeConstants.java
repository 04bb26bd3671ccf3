/*
 * Custom REST error codes whose first three digits are the HTTP status they pair with: 40101 with
 * 401, 40301 with 403.
 */
package dev.miretec.framework.constant;

public class RestCodeConstants {
    /**
     * 401
     */
    public static final int TOKEN_ERROR_CODE = 40101;
    /**
     * 403
     */
    public static final int TOKEN_FORBIDDEN_CODE = 40301;
}
