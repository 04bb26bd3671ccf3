package dev.miretec.framework.service;

import dev.miretec.framework.domain.po.User;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;

import reactor.core.publisher.Mono;

/**
 * Records login outcomes. Failure takes the domain User, while success and logout take
 * UserDetails.
 */
public interface AuthenticationLogger {

    /**
     * 记录登录成功信息
     *
     * @param user 用户信息
     * @return reactor.core.publisher.Mono<java.lang.Void>
     */
    Mono<Void> success(UserDetails user);

    /**
     * 记录登录失败信息
     *
     * @param user      用户信息
     * @param exception 认证异常
     * @return reactor.core.publisher.Mono<java.lang.Void>
     */
    Mono<Void> failure(User user,AuthenticationException exception);

    /**
     * 记录登出信息
     *
     * @param user 用户信息
     * @return reactor.core.publisher.Mono<java.lang.Void>
     */
    Mono<Void> logout(UserDetails user);
}
