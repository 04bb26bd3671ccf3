/*
 * Turns a login form into an unauthenticated username and password token for the reactive security
 * chain. The form is read once. When captcha checking is on, the captchaVerification field must
 * pass before anything else happens. The password is then taken as given or, with security.rsa
 * set, decrypted with the private key.
 */
package dev.miretec.framework.user.config.converter;

import dev.miretec.framework.user.config.RSAKeys;
import dev.miretec.framework.user.config.captcha.CaptchaValidator;
import dev.miretec.framework.user.config.properties.SecurityProperties;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.server.authentication.ServerAuthenticationConverter;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * 从登录表单（username、password）读取凭据：开启 security.rsa 时以 {@link RSAKeys#PRIVATE_KEY} 解密密码，
 * 开启 security.captcha.enable 时先校验验证码（captchaVerification）
 */
public class EncryptedAuthenticationConverter implements ServerAuthenticationConverter {

    private final SecurityProperties properties;
    /**
     * Held as a provider because the validator bean exists only when the captcha property is true.
     */
    private final ObjectProvider<CaptchaValidator> validator;

    public EncryptedAuthenticationConverter(SecurityProperties properties, ObjectProvider<CaptchaValidator> validator) {
        this.properties = properties;
        this.validator = validator;
    }

    @Override
    public Mono<Authentication> convert(ServerWebExchange exchange) {
        return exchange.getFormData().map(data -> {
            // The captcha flag is checked first, so getObject is reached only when the same
            // property has created the validator bean. Throwing inside map turns into an error
            // signal of the returned Mono.
            if (properties.getCaptcha().isEnable() && !validator.getObject().validate(data.getFirst("captchaVerification"))) {
                throw new InsufficientAuthenticationException("验证码校验失败！");
            }
            final String password = data.getFirst("password");
            // A missing form field gives null here, as getFirst does for absent keys.
            return UsernamePasswordAuthenticationToken.unauthenticated(data.getFirst("username"),
                    properties.isRsa() ? decrypt(password) : password);
        });
    }

    private String decrypt(String password) {
        try {
            // "RSA" takes the provider's default mode and padding, so the client has to encrypt
            // with the same padding.
            final Cipher cipher = Cipher.getInstance("RSA");
            // The PKCS#8 key is decoded from Base64 and rebuilt on every login.
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSAKeys.PRIVATE_KEY))));
            // The form value must be Base64 of the ciphertext, and the plaintext bytes are read as
            // UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(password)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Every failure, including a null or malformed password, becomes an
            // AuthenticationServiceException, so a login error is reported and not a server error.
            throw new AuthenticationServiceException("密码解密失败！", e);
        }
    }
}
