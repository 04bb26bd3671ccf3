/*
 * Starts the MongoDB example app with JWT turned on and checks token-based authentication. The
 * login answer carries a Bearer token in the Authorization header, and that header alone is enough
 * for /users/current. /login/refresh answers a new Bearer token that also works. A request with no
 * token, or with a malformed one, gets HTTP 401.
 */
package dev.miretec.project.user;

import static org.assertj.core.api.Assertions.assertThat;

import dev.miretec.project.ExampleApp;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;

/**
 * With jwt.enable=true the login answer carries a bearer token that stands in for the session.
 */
class JwtLoginTest {

    static ExampleApp app;

    @BeforeAll
    static void start() {
        // The extra argument switches the app to JWT; every other setting is the default Mongo
        // setup.
        app = ExampleApp.mongo("--jwt.enable=true");
    }

    @AfterAll
    static void stop() {
        app.close();
    }

    @Test
    void loginTokenAuthenticatesAndRefreshRenewsIt() {
        // The token comes from the response header, not the JSON body. The body is only checked
        // for envelope code 200.
        String token = app.login(ExampleApp.ADMIN, ExampleApp.ADMIN_PASSWORD).expectStatus().isOk()
                .expectBody().jsonPath("$.code").isEqualTo(200).returnResult()
                .getResponseHeaders().getFirst(HttpHeaders.AUTHORIZATION);
        assertThat(token).startsWith("Bearer ");
        // No session cookie is sent, so the Authorization header alone must authenticate the call.
        app.client.get().uri("/users/current").header(HttpHeaders.AUTHORIZATION, token).exchange()
                .expectStatus().isOk().expectBody().jsonPath("$.data.username").isEqualTo(ExampleApp.ADMIN);
        // The refresh call authenticates with the old token and returns the renewed one in the
        // same header.
        String renewed = app.client.get().uri("/login/refresh").header(HttpHeaders.AUTHORIZATION, token).exchange()
                .expectStatus().isOk().returnResult(Void.class).getResponseHeaders().getFirst(HttpHeaders.AUTHORIZATION);
        assertThat(renewed).startsWith("Bearer ");
        app.client.get().uri("/users/current").header(HttpHeaders.AUTHORIZATION, renewed).exchange()
                .expectStatus().isOk();
    }

    @Test
    void withoutAValidTokenAProtectedPathAnswers401() {
        // No token at all and a token that is not valid both end in HTTP 401 rather than an
        // envelope error.
        app.client.get().uri("/users/current").exchange().expectStatus().isUnauthorized();
        app.client.get().uri("/users/current").header(HttpHeaders.AUTHORIZATION, "Bearer forged.token.value").exchange()
                .expectStatus().isUnauthorized();
    }
}
