/*
 * Signs and verifies tokens with one HMAC key fixed at construction. addToken puts a token
 * carrying subject, issue time and expiry in the response header, getUsername reads and verifies
 * it from the request header, and removeToken blanks the response header.
 */
package dev.miretec.framework.configuration.jwt;

import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Optional;

import javax.crypto.SecretKey;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.core.Authentication;
import org.springframework.web.server.ServerWebExchange;

/**
 * 签发与解析 JWT：令牌主题为用户名，经 {@link JwtProperties#getHeader()} 头以 "Bearer " 前缀收发
 */
public class TokenProvider {

    private static final String PREFIX = "Bearer ";

    private final JwtProperties properties;

    private final SecretKey key;

    public TokenProvider(JwtProperties properties) {
        this.properties = properties;
        // A configured secret is used as its UTF-8 bytes, and the key factory throws when they are
        // under 256 bits; a blank secret gives a random HS256 key.
        this.key = StringUtils.isBlank(properties.getSecret()) ? Jwts.SIG.HS256.key().build()
                : Keys.hmacShaKeyFor(properties.getSecret().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 为认证用户签发新令牌，写入响应头
     */
    public void addToken(ServerWebExchange exchange, Authentication authentication) {
        final Date now = new Date();
        // Expiry is issue time plus the configured duration: with the default two hours, a token
        // issued at t expires at t + 7,200,000 ms.
        final String token = Jwts.builder().subject(authentication.getName()).issuedAt(now)
                .expiration(new Date(now.getTime() + properties.getExpiration().toMillis()))
                .signWith(key).compact();
        exchange.getResponse().getHeaders().set(properties.getHeader(), PREFIX + token);
    }

    /**
     * 退出时以空值响应头通知客户端丢弃令牌
     */
    public void removeToken(ServerWebExchange exchange) {
        exchange.getResponse().getHeaders().set(properties.getHeader(), "");
    }

    /**
     * 读取请求头中的令牌，签名有效且未过期时给出用户名
     */
    public Optional<String> getUsername(ServerWebExchange exchange) {
        final String value = exchange.getRequest().getHeaders().getFirst(properties.getHeader());
        // A missing header, or one lacking the case-sensitive "Bearer " prefix, yields empty
        // without parsing.
        if (value == null || !value.startsWith(PREFIX)) {
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(Jwts.parser().verifyWith(key).build()
                    .parseSignedClaims(value.substring(PREFIX.length())).getPayload().getSubject());
        } catch (JwtException | IllegalArgumentException e) {
            return Optional.empty();
        }
    }
}
