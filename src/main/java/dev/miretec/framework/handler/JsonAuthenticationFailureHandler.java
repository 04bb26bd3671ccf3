/*
 * Handles a failed login reactively. It marks the response as JSON, lets the auditor record the
 * failure, and then writes an error Result whose text AuthenticationMessages derives from the
 * exception, serialized by the auditor.
 */
package dev.miretec.framework.handler;

import dev.miretec.framework.bean.Result;
import dev.miretec.framework.service.AuthenticationAuditor;
import dev.miretec.framework.utils.AuthenticationMessages;

import org.springframework.http.MediaType;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.server.WebFilterExchange;
import org.springframework.security.web.server.authentication.ServerAuthenticationFailureHandler;

import reactor.core.publisher.Mono;

/**
 * 登录失败：审计后以 JSON 返回错误信息
 */
public class JsonAuthenticationFailureHandler implements ServerAuthenticationFailureHandler {

    private final AuthenticationAuditor auditor;

    public JsonAuthenticationFailureHandler(AuthenticationAuditor auditor) {
        this.auditor = auditor;
    }

    @Override
    public Mono<Void> onAuthenticationFailure(WebFilterExchange exchange, AuthenticationException exception) {
        final ServerHttpResponse response = exchange.getExchange().getResponse();
        // The content type is set before the body is written, because headers cannot change once
        // the response is committed.
        response.getHeaders().setContentType(MediaType.APPLICATION_JSON);
        // Reactor's then subscribes to the write only after the audit Mono completes; if auditing
        // signals an error, that error propagates and the body is not written.
        return auditor.error(exchange, exception)
                .then(response.writeWith(auditor.transform(Result.error(AuthenticationMessages.message(exception)))));
    }
}
