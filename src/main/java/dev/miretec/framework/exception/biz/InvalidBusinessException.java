/*
 * Business-validation failure that carries only a message, so its status stays at BaseException's
 * default of 500.
 */
package dev.miretec.framework.exception.biz;

import dev.miretec.framework.exception.BaseException;

/**
 * 业务校验不通过异常
 *
 */
public class InvalidBusinessException extends BaseException {
    private static final long serialVersionUID = 6204139836185124538L;

    public InvalidBusinessException(String message) {
        super(message);
    }
}
