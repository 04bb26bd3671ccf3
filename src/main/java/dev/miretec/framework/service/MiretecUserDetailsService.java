package dev.miretec.framework.service;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.userdetails.ReactiveUserDetailsPasswordService;
import org.springframework.security.core.userdetails.ReactiveUserDetailsService;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * Tagged with the qualifier value miretecUserDetailsService to tell it apart from other
 * ReactiveUserDetailsService beans.
 */
@Qualifier("miretecUserDetailsService")
public interface MiretecUserDetailsService extends ReactiveUserDetailsService, ReactiveUserDetailsPasswordService {

    /**
     * 对用户进行认证
     *
     * @param user     用户详情
     * @param exchange 请求交换机
     * @return reactor.core.publisher.Mono<org.springframework.security.core.Authentication>
     */
    Mono<Authentication> authenticate(UserDetails user, ServerWebExchange exchange);


    /**
     * 根据用户详情加载安全上下文
     *
     * @param user 用户详情
     * @return reactor.core.publisher.Mono<org.springframework.security.core.context.SecurityContext>
     */
    Mono<SecurityContext> loadContext(UserDetails user);

    /**
     * 退出登录
     *
     * @param exchange 请求交换机
     * @return reactor.core.publisher.Mono<java.lang.Void>
     */
    Mono<Void> logout(ServerWebExchange exchange);
}
