/*
 * Exception for wrong user credentials. It passes the message and the user-password-invalid code
 * from CommonConstants to BaseException.
 */
package dev.miretec.framework.exception.auth;

import dev.miretec.framework.constant.CommonConstants;
import dev.miretec.framework.exception.BaseException;

/**
 * 用户信息错误异常
 *
 */
public class UserInvalidException extends BaseException {

    public UserInvalidException(String message) {
        super(message, CommonConstants.EX_USER_PASS_INVALID_CODE);
    }
}
