/*
 * Binds the security.* settings: open paths, RSA-encrypted login passwords, the seeded admin's
 * password and the nested captcha switch.
 */
package dev.miretec.framework.user.config.properties;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 安全配置（security.*）：免登录路径、登录密码 RSA 加密、登录验证码
 */
@Getter
@Setter
@ConfigurationProperties("security")
public class SecurityProperties {

    /**
     * 无需登录即可访问的路径
     */
    private String[] allowUris = {};

    /**
     * 登录密码是否以 RSA 公钥加密传输
     */
    private boolean rsa;

    /**
     * 首次启动时创建的超级管理员 admin 的密码
     */
    private String adminPassword;

    /**
     * Starts as an instance, so getCaptcha() is not null when no security.captcha keys are set.
     */
    private Captcha captcha = new Captcha();

    /**
     * Binds security.captcha.enable, the key that also decides whether the CaptchaValidator bean
     * exists.
     */
    @Getter
    @Setter
    public static class Captcha {
        /**
         * 登录是否校验验证码（表单字段 captchaVerification）
         */
        private boolean enable;
    }
}
