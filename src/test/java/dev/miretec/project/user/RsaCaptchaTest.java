/*
 * Starts the MongoDB example app with RSA, captcha checking and an allowed /login path. GET /login
 * then answers the configured public key. A login that either leaves out the captcha verification
 * or sends a bogus one is refused, with envelope code 500 inside an HTTP 200 response.
 */
package dev.miretec.project.user;

import dev.miretec.framework.user.config.RSAKeys;
import dev.miretec.project.ExampleApp;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.web.reactive.function.BodyInserters;

/**
 * With security.rsa on, GET /login answers the public key; with security.captcha.enable on, a login
 * needs a valid captcha verification.
 */
class RsaCaptchaTest {

    static ExampleApp app;

    @BeforeAll
    static void start() {
        // allow-uris lets GET /login through without authentication, which the public-key test
        // depends on.
        app = ExampleApp.mongo("--security.rsa=true", "--security.captcha.enable=true", "--security.allow-uris=/login");
    }

    @AfterAll
    static void stop() {
        app.close();
    }

    @Test
    void publicKeyIsServedWhenRsaIsOn() {
        // The served key must equal the RSAKeys.PUBLIC_KEY constant exactly.
        app.client.get().uri("/login").exchange().expectStatus().isOk().expectBody()
                .jsonPath("$.code").isEqualTo(200).jsonPath("$.data").isEqualTo(RSAKeys.PUBLIC_KEY);
    }

    @Test
    void loginWithoutAValidCaptchaIsRefused() {
        // The app's login helper sends no captcha verification. It is refused with a captcha
        // failure message but still HTTP 200.
        app.login(ExampleApp.ADMIN, ExampleApp.ADMIN_PASSWORD).expectStatus().isOk().expectBody()
                .jsonPath("$.code").isEqualTo(500).jsonPath("$.message").isEqualTo("验证码校验失败！");
        // Posts the form by hand to add a captchaVerification field; a value that does not verify
        // is refused the same way.
        app.client.post().uri("/api/login").contentType(MediaType.APPLICATION_FORM_URLENCODED)
                .body(BodyInserters.fromFormData("username", ExampleApp.ADMIN).with("password", ExampleApp.ADMIN_PASSWORD)
                        .with("captchaVerification", "forged"))
                .exchange().expectStatus().isOk().expectBody().jsonPath("$.code").isEqualTo(500);
    }
}
