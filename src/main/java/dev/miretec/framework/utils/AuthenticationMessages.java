/*
 * Turns Spring Security authentication exceptions into message text, using fixed texts keyed by
 * exception class.
 */
package dev.miretec.framework.utils;

import java.util.Map;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;

/**
 * <p>
 * 安全认证下的消息处理
 * </p>
 */
public interface AuthenticationMessages {

    static String DEFAULT_MESSAGE = "用户登录异常！";

    /**
     * security 异常时的错误信息描述
     */
    Map<Class<? extends AuthenticationException>, String> DESCRIPTION_MAP = MapBuilder
            .<Class<? extends AuthenticationException>, String>builder()
            .put(BadCredentialsException.class, "用户名密码不正确!")
            .build();

    /**
     * Matches the exact runtime class, so a BadCredentialsException subclass gets its own
     * getMessage() instead, possibly null.
     */
    static String message(AuthenticationException exception) {
        return DESCRIPTION_MAP.getOrDefault(exception.getClass(), exception.getMessage());
    }

}
