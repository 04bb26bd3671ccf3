/*
 * Checks a captcha second-verification token on the server, through the captcha service, and only
 * when security.captcha.enable is true.
 */
package dev.miretec.framework.user.config.captcha;

import com.anji.captcha.model.vo.CaptchaVO;
import com.anji.captcha.service.CaptchaService;

import jakarta.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 登录验证码的二次校验，security.captcha.enable=true 时启用
 */
@Component
@ConditionalOnProperty(value = "security.captcha.enable", havingValue = "true")
public class CaptchaValidator {

    /**
     * The bean is resolved from the context at injection. Without a CaptchaService bean this
     * component cannot be created.
     */
    @Resource
    private CaptchaService captchaService;

    /**
     * @param captchaVerification 前端验证码校验通过后得到的二次校验参数
     * @return 是否通过
     */
    public boolean validate(String captchaVerification) {
        // Only the verification token is set on the value object. The service's response decides
        // the outcome through isSuccess.
        final CaptchaVO captcha = new CaptchaVO();
        captcha.setCaptchaVerification(captchaVerification);
        return captchaService.verification(captcha).isSuccess();
    }
}
