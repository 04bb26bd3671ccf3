package dev.miretec.project.user;

import static org.assertj.core.api.Assertions.assertThat;

import dev.miretec.project.ExampleApp;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * Users with roles and departments on the relational store: association tables and the JSON
 * parentIds lookup of sub-departments.
 */
@SuppressWarnings("unchecked")
class RelationalUserTest {

    static ExampleApp app;

    @BeforeAll
    static void start() {
        app = ExampleApp.relational();
    }

    @AfterAll
    static void stop() {
        app.close();
    }

    static String create(WebTestClient client, String uri, Map<String, Object> body) {
        return client.post().uri(uri).bodyValue(body).exchange().expectStatus().isOk().expectBody(Map.class)
                .returnResult().getResponseBody().get("data") instanceof Map<?, ?> data ? (String) data.get("id") : null;
    }

    @Test
    void userWithAdminRoleAndDepartmentLogsInResetsPasswordsAndSeesItsSubtree() {
        WebTestClient admin = app.admin();
        String tag = UUID.randomUUID().toString().substring(0, 8);
        String top = create(admin, "/departments", Map.of("name", "top", "code", "t" + tag, "parentId", "0", "parentIds", List.of("0"), "depth", 0));
        String own = create(admin, "/departments", Map.of("name", "own", "code", "o" + tag, "parentId", top, "parentIds", List.of("0", top), "depth", 1));
        String sub = create(admin, "/departments", Map.of("name", "sub", "code", "s" + tag, "parentId", own, "parentIds", List.of("0", top, own), "depth", 2));
        String role = create(admin, "/roles", Map.of("name", "adm", "code", "r" + tag, "admin", true));
        String target = create(admin, "/users", Map.of("username", "t" + tag, "password", "Secret#123456", "type", "ADMIN", "enable", true));
        create(admin, "/users", Map.of("username", "u" + tag, "password", "Secret#123456", "type", "ADMIN", "enable", true,
                "roles", List.of(Map.of("id", role)), "departments", List.of(Map.of("id", own))));
        String session = app.login("u" + tag, "Secret#123456").expectStatus().isOk().expectBody()
                .jsonPath("$.data.roles[0].id").isEqualTo(role).jsonPath("$.data.departments[0].id").isEqualTo(own)
                .returnResult().getResponseCookies().getFirst("SESSION").getValue();
        WebTestClient user = app.client.mutate().defaultCookie("SESSION", session).build();
        user.get().uri("/departments/authorized-tree").exchange().expectBody()
                .jsonPath("$.data[*].id").value(ids -> assertThat((List<Object>) ids).containsExactlyInAnyOrder(own, sub));
        user.put().uri("/users/" + target + "/passwords").bodyValue(Map.of("password", "Newer#1234567")).exchange()
                .expectStatus().isOk();
        app.login("t" + tag, "Newer#1234567").expectBody().jsonPath("$.code").isEqualTo(200);
    }
}
