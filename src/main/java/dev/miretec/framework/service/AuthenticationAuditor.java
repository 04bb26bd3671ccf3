package dev.miretec.framework.service;

import dev.miretec.framework.bean.Result;
import dev.miretec.framework.transform.DataBufferTransformer;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.server.WebFilterExchange;

import reactor.core.publisher.Mono;

/**
 * Hooks for auditing a successful login, a failed login and a logout. It also extends
 * DataBufferTransformer typed on Result<?>, so one bean fills both roles.
 */
public interface AuthenticationAuditor extends DataBufferTransformer<Result<?>> {

    /**
     * 审计成功认证
     *
     * @param user 用户信息
     * @return void
     */
    Mono<Void> success(UserDetails user);

    /**
     * 审计认证失败
     *
     * @param exception 认证异常
     * @param exchange  请求交换机
     * @return reactor.core.publisher.Mono<java.lang.Void>
     */
    Mono<Void> error(WebFilterExchange exchange, AuthenticationException exception);

    /**
     * 审计主动登出
     *
     * @param user 用户信息
     * @return reactor.core.publisher.Mono<java.lang.Void>
     */
    Mono<Void> logout(UserDetails user);

}
