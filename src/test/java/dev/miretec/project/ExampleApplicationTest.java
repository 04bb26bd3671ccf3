package dev.miretec.project;

import org.junit.jupiter.api.Test;

/**
 * The example starts as its main method starts it, and the seeded admin logs in.
 */
class ExampleApplicationTest {

    @Test
    void startsAndTheSeededAdminLogsIn() {
        try (ExampleApp app = ExampleApp.mongo()) {
            app.login(ExampleApp.ADMIN, ExampleApp.ADMIN_PASSWORD).expectStatus().isOk()
                    .expectBody().jsonPath("$.code").isEqualTo(200)
                    .jsonPath("$.data.username").isEqualTo(ExampleApp.ADMIN);
        }
    }
}
