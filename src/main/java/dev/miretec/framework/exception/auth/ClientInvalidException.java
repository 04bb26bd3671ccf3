/*
 * Exception for wrong client information. It passes the message and the client-invalid code from
 * CommonConstants up to BaseException.
 */
package dev.miretec.framework.exception.auth;

import dev.miretec.framework.constant.CommonConstants;
import dev.miretec.framework.exception.BaseException;

/**
 * 客户端信息错误异常
 *
 */
public class ClientInvalidException extends BaseException {

    public ClientInvalidException(String message) {
        super(message, CommonConstants.EX_CLIENT_INVALID_CODE);
    }
}
