/*
 * Unchecked exception that carries an integer status along with its message. The one-argument
 * constructor keeps the default of 500, and the two-argument constructor replaces it.
 */
package dev.miretec.framework.exception;

/**
 * 异常基类, with a status code (500 unless given).
 *
 */
public class BaseException extends RuntimeException {
    private static final long serialVersionUID = 3476321474567834291L;

    private int status = 500;

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, int status) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
