/*
 * Exception for a client that is forbidden. It passes the message and a fixed client-forbidden
 * code from CommonConstants to BaseException.
 */
package dev.miretec.framework.exception.auth;

import dev.miretec.framework.constant.CommonConstants;
import dev.miretec.framework.exception.BaseException;

/**
 * 客户端已被禁用异常
 *
 */
public class ClientForbiddenException extends BaseException {
    public ClientForbiddenException(String message) {
        super(message, CommonConstants.EX_CLIENT_FORBIDDEN_CODE);
    }
}
