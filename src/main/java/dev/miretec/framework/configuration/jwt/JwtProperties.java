/*
 * Binds the jwt.* properties that TokenProvider reads: the signing secret, the token lifetime and
 * the header name, plus the switch for token-based login state.
 */
package dev.miretec.framework.configuration.jwt;

import java.time.Duration;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * JWT 配置（jwt.*）。enable=true 时以令牌代替会话保存登录状态
 */
@Getter
@Setter
@ConfigurationProperties("jwt")
public class JwtProperties {

    /**
     * Unset means false, so token login stays off unless configured.
     */
    private boolean enable;

    /**
     * HMAC-SHA 签名密钥，至少 32 字节；为空时每次启动随机生成
     */
    private String secret;

    /**
     * 令牌有效期
     */
    private Duration expiration = Duration.ofHours(2);

    /**
     * 携带令牌的请求头与响应头，值为 "Bearer " + 令牌
     */
    private String header = "Authorization";
}
