/*
 * Keeps the security context in a signed token instead of a session. save passes a present
 * authentication to TokenProvider, which writes the token header, and load turns a valid token's
 * username back into an authenticated context through the user details service, so nothing is held
 * on the server between requests.
 */
package dev.miretec.framework.configuration.jwt;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.core.userdetails.ReactiveUserDetailsService;
import org.springframework.security.web.server.context.ServerSecurityContextRepository;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * 以 JWT 代替会话保存安全上下文：登录成功时签发令牌，之后的请求凭令牌重新加载用户
 */
public class JwtSecurityContextRepository implements ServerSecurityContextRepository {

    @Autowired
    private TokenProvider tokenProvider;

    @Autowired
    private ReactiveUserDetailsService userDetailsService;

    @Override
    public Mono<Void> save(ServerWebExchange exchange, SecurityContext context) {
        return Mono.fromRunnable(() -> {
            // A null context, or one without authentication, writes no header.
            if (context != null && context.getAuthentication() != null) {
                tokenProvider.addToken(exchange, context.getAuthentication());
            }
        });
    }

    @Override
    public Mono<SecurityContext> load(ServerWebExchange exchange) {
        // Without a valid token the Mono is empty and the request stays unauthenticated;
        // authorities come from the reloaded user rather than the token, and the credentials are
        // null.
        return Mono.justOrEmpty(tokenProvider.getUsername(exchange))
                .flatMap(userDetailsService::findByUsername)
                .map(user -> new SecurityContextImpl(UsernamePasswordAuthenticationToken.authenticated(user, null, user.getAuthorities())));
    }
}
