package dev.miretec.project;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

/**
 * A logged operation on a path open to all: with no user in the security context the call still
 * runs and answers its result. Its own app, as only here /books needs no login.
 */
class LoggingWithoutUserTest {

    @Test
    void aLoggedCallWithoutAUserStillAnswersItsResult() {
        // allow-uris opens /books to calls without a session; this app is its own, so other tests
        // still need a login.
        try (ExampleApp open = ExampleApp.mongo("--security.allow-uris=/books/**")) {
            open.client.post().uri("/books").contentType(MediaType.APPLICATION_JSON)
                    .bodyValue(Map.of("name", "Open", "author", "Anon")).exchange()
                    .expectStatus().isOk().expectBody().jsonPath("$.data.name").isEqualTo("Open");
            // This app started its own store, so only the book just created has this author.
            open.client.get().uri("/books?author=Anon").exchange().expectBody().jsonPath("$.data.length()").isEqualTo(1);
        }
    }
}
