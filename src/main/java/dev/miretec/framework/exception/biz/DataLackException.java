/*
 * Exception for missing data that reports status 404 unless changed. msg builds one, and supplier
 * wraps that construction in a Supplier so the exception is created only when the supplier is
 * called.
 */
package dev.miretec.framework.exception.biz;

import dev.miretec.framework.exception.BaseException;

import java.util.function.Supplier;

/**
 * 数据缺失异常，404
 *
 */
public class DataLackException extends BaseException {
    private static final long serialVersionUID = -2048295927616443440L;
    /**
     * Overrides BaseException's status for this instance; it starts at 404 and only setStatus
     * changes it.
     */
    private int status = 404;

    public DataLackException(String message) {
        super(message);
    }

    public static DataLackException msg(String message) {
        return new DataLackException(message);
    }

    public static Supplier<DataLackException> supplier(String message) {
        return () -> DataLackException.msg(message);
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }
}
