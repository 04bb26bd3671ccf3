/*
 * Handles a successful login. It takes the principal as UserDetails, marks the response as JSON,
 * has the auditor record the login, and then writes an ok Result that wraps that user, serialized
 * by the auditor.
 */
package dev.miretec.framework.handler;

import dev.miretec.framework.bean.Result;
import dev.miretec.framework.service.AuthenticationAuditor;

import org.springframework.http.MediaType;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.server.WebFilterExchange;
import org.springframework.security.web.server.authentication.ServerAuthenticationSuccessHandler;

import reactor.core.publisher.Mono;

/**
 * 登录成功：审计后以 JSON 返回登录用户（开启 JWT 时令牌已由上下文仓库写入响应头）
 */
public class JsonAuthenticationSuccessHandler implements ServerAuthenticationSuccessHandler {

    private final AuthenticationAuditor auditor;

    public JsonAuthenticationSuccessHandler(AuthenticationAuditor auditor) {
        this.auditor = auditor;
    }

    @Override
    public Mono<Void> onAuthenticationSuccess(WebFilterExchange exchange, Authentication authentication) {
        // The cast requires the authenticated principal to be a UserDetails; any other principal
        // throws ClassCastException before auditing or writing begins.
        final UserDetails user = (UserDetails) authentication.getPrincipal();
        final ServerHttpResponse response = exchange.getExchange().getResponse();
        response.getHeaders().setContentType(MediaType.APPLICATION_JSON);
        // The write is subscribed only after auditor.success completes, so a failed audit leaves
        // the body unwritten.
        return auditor.success(user).then(response.writeWith(auditor.transform(Result.ok(user))));
    }
}
