/*
 * Completes a logout. It resolves the user if there is one, clears the token through
 * TokenProvider, marks the response as JSON, audits the logout, and then writes an empty ok Result
 * serialized by the auditor.
 */
package dev.miretec.framework.handler;

import dev.miretec.framework.bean.Result;
import dev.miretec.framework.configuration.jwt.TokenProvider;
import dev.miretec.framework.service.AuthenticationAuditor;

import org.springframework.http.MediaType;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.server.WebFilterExchange;
import org.springframework.security.web.server.authentication.logout.ServerLogoutSuccessHandler;

import reactor.core.publisher.Mono;

/**
 * 退出成功：审计后清空令牌响应头，以 JSON 返回结果
 */
public class JsonLogoutSuccessHandler implements ServerLogoutSuccessHandler {

    private final AuthenticationAuditor auditor;

    private final TokenProvider tokenProvider;

    public JsonLogoutSuccessHandler(AuthenticationAuditor auditor, TokenProvider tokenProvider) {
        this.auditor = auditor;
        this.tokenProvider = tokenProvider;
    }

    @Override
    public Mono<Void> onLogoutSuccess(WebFilterExchange exchange, Authentication authentication) {
        // 未登录时为匿名令牌，其主体不是用户详情
        final UserDetails user = authentication != null && authentication.getPrincipal() instanceof UserDetails details ? details : null;
        final ServerHttpResponse response = exchange.getExchange().getResponse();
        // removeToken runs as soon as this method is called, before the returned Mono is
        // subscribed, so the token is cleared even if auditing later fails.
        tokenProvider.removeToken(exchange.getExchange());
        response.getHeaders().setContentType(MediaType.APPLICATION_JSON);
        // user may be null here, so the auditor must accept a logout that has no user details; the
        // body is written only after auditing completes.
        return auditor.logout(user).then(response.writeWith(auditor.transform(Result.ok())));
    }
}
