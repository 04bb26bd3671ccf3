package dev.miretec.framework.bean;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

import org.springframework.data.domain.Page;

/**
 * JSON envelope of every answer: a code (200 ok, 404 not found, 500 error), a message, the data
 * and, for a page, the total number of matches.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Result<T> {
    public static final int OK = 200;
    public static final int NOT_FOUND = 404;
    public static final int ERROR = 500;

    private int code;
    private String message;
    private T data;
    /**
     * Set only for a page, so other answers leave it out of the JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Long total;

    public static <T> Result<T> accept(T data) {
        return new Result<>(OK, "success", data, null);
    }

    /**
     * A page becomes its content with the full total beside it.
     */
    public static <T> Result<List<T>> accept(Page<T> page) {
        // getTotalElements counts every match, not this page: 25 matches at page size 10 give page
        // 3 with 5 items and total 25.
        return new Result<>(OK, "success", page.getContent(), page.getTotalElements());
    }

    public static <T> Result<T> ok() {
        return new Result<>(OK, "success", null, null);
    }

    public static <T> Result<T> ok(T data) {
        return new Result<>(OK, "success", data, null);
    }

    public static <T> Result<T> empty() {
        // Still code 200; only the message tells it from a plain success.
        return new Result<>(OK, "empty", null, null);
    }

    public static <T> Result<T> notFound() {
        // Sets code 404 in the body only; the HTTP status is not touched here.
        return new Result<>(NOT_FOUND, "数据不存在", null, null);
    }

    public static <T> Result<T> error(String message) {
        return new Result<>(ERROR, message, null, null);
    }
}
