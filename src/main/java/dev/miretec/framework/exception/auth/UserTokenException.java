/*
 * Exception for a user token problem. It passes the message and the user-invalid code from
 * CommonConstants to BaseException.
 */
package dev.miretec.framework.exception.auth;

import dev.miretec.framework.constant.CommonConstants;
import dev.miretec.framework.exception.BaseException;

/**
 * 用户token异常
 */
public class UserTokenException extends BaseException {

    public UserTokenException(String message) {
        super(message, CommonConstants.EX_USER_INVALID_CODE);
    }
}
