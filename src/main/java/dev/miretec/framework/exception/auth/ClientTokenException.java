/*
 * Exception for a client token problem. It reuses the client-invalid code, so it differs from
 * ClientInvalidException only by type.
 */
package dev.miretec.framework.exception.auth;

import dev.miretec.framework.constant.CommonConstants;
import dev.miretec.framework.exception.BaseException;

/**
 * 客户端 token 异常
 */
public class ClientTokenException extends BaseException {

    public ClientTokenException(String message) {
        super(message, CommonConstants.EX_CLIENT_INVALID_CODE);
    }
}
