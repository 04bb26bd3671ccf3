/*
 * Serves two login helpers under /login. One returns the configured RSA public key when RSA is
 * enabled in the security properties, or an error Result otherwise. The other re-issues a token
 * for the current authentication by writing it onto the exchange through the token provider.
 */
package dev.miretec.framework.user.controller;

import dev.miretec.framework.bean.Result;
import dev.miretec.framework.configuration.jwt.TokenProvider;
import dev.miretec.framework.user.config.RSAKeys;
import dev.miretec.framework.user.config.properties.SecurityProperties;

import jakarta.annotation.Resource;

import org.springframework.security.core.context.ReactiveSecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

@RestController
@RequestMapping({"/login"})
public class LoginController {
    @Resource
    private SecurityProperties securityProperties;
    @Resource
    private TokenProvider tokenProvider;

    @GetMapping({""})
    public Result<String> getPublicKey() {
        return this.securityProperties.isRsa() ? Result.ok(RSAKeys.PUBLIC_KEY) : Result.error("尚未配置加密密钥！");
    }

    @GetMapping({"refresh"})
    public Mono<Void> refreshToken(ServerWebExchange exchange) {
        // doOnNext runs only when a security context exists; without one no token is added. then()
        // drops the context, so the response body is empty and the token travels only through what
        // addToken writes onto the exchange.
        return ReactiveSecurityContextHolder.getContext().doOnNext((securityContext) -> {
            this.tokenProvider.addToken(exchange, securityContext.getAuthentication());
        }).then();
    }

}
