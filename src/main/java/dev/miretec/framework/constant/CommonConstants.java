/*
 * Numeric error codes for authentication failures; where marked, the first three digits match the
 * HTTP status, as 40101 does 401.
 */
package dev.miretec.framework.constant;

public class CommonConstants {
    /**
     * 用户 token 无效 (401)
     */
    public static final int EX_USER_INVALID_CODE = 40101;
    /**
     * 用户名或密码错误
     */
    public static final int EX_USER_PASS_INVALID_CODE = 40001;
    /**
     * 客户端 token 无效 (401)
     */
    public static final int EX_CLIENT_INVALID_CODE = 40131;
    /**
     * 客户端无权访问 (403)
     */
    public static final int EX_CLIENT_FORBIDDEN_CODE = 40331;
}
