/*
 * Starts one app on MongoDB and, in start, performs six logged actions in a fixed order: an admin
 * login, a user creation, a failed patch, a failed login, a second admin login and a logout.
 * Timestamps taken before, between and after these actions bracket them, so range filters can
 * split the first three actions from the last three. Every test only reads /logs and checks the
 * same six entries, so the tests do not depend on one another's order.
 */
package dev.miretec.project;

import static org.assertj.core.api.Assertions.assertThat;

import dev.miretec.framework.context.DateContext;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.awaitility.Awaitility;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * Issue 7 on MongoDB: operation and authentication logs, and their listing at /logs. The actions run once,
 * in order, before the tests read the logs they left.
 */
class LoggingTest {

    static ExampleApp app;
    static WebTestClient admin;
    /**
     * A random suffix keeps the created user name and the failed-login name apart from any stored
     * user.
     */
    static String username = "log-" + UUID.randomUUID();
    /**
     * These are the cut points: from is before the first login, middle falls between the failed
     * patch and the failed login, and to is after the logout.
     */
    static LocalDateTime from, middle, to;

    @BeforeAll
    static void start() throws InterruptedException {
        app = ExampleApp.mongo();
        from = now();
        admin = app.admin();                                                    // LOGIN, success
        admin.post().uri("/users").contentType(MediaType.APPLICATION_JSON)      // UserController.create
                .bodyValue(Map.of("username", username, "name", "Logged", "password", "Secret-123"))
                .exchange().expectStatus().isOk();
        // No user is stored under the id missing, so the update fails with a 5xx and is logged as
        // a failed operation.
        admin.patch().uri("/users/missing").contentType(MediaType.APPLICATION_JSON)  // UserController.patch, fails
                .bodyValue(Map.of("id", "missing", "name", "x")).exchange().expectStatus().is5xxServerError();
        middle = now();
        // The failure shows as code 500 in the JSON body, which is why the body is checked here.
        app.login("ghost-" + username, "wrong").expectBody().jsonPath("$.code").isEqualTo(500);  // LOGIN, failure
        // A fresh session separate from admin's is used, so logging it out leaves the shared admin
        // client usable for the tests.
        String session = app.login(ExampleApp.ADMIN, ExampleApp.ADMIN_PASSWORD)                   // LOGIN, success
                .returnResult(String.class).getResponseCookies().getFirst("SESSION").getValue();
        app.client.post().uri("/api/logout").cookie("SESSION", session).exchange().expectStatus().isOk();  // LOGOUT
        to = now();
        // Log entries may appear after the calls have answered, so start waits until all six are
        // listed before any test reads them.
        Awaitility.await().until(() -> logs("").size() == 6);
    }

    /** The clock of the log entries (DateContext), a few milliseconds apart from the neighbouring action. */
    private static LocalDateTime now() throws InterruptedException {
        // Sleeping on both sides keeps this instant strictly apart from the neighbouring actions'
        // entries, so a range bound never ties with an entry.
        Thread.sleep(5);
        LocalDateTime now = DateContext.ofMillis(System.currentTimeMillis());
        Thread.sleep(5);
        return now;
    }

    @AfterAll
    static void stop() {
        app.close();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> logs(String query) {
        // The query string is appended as given, so an empty string lists every entry, and the
        // entries are read from data of the envelope.
        return (List<Map<String, Object>>) admin.get().uri("/logs?" + query).exchange().expectStatus().isOk()
                .expectBody(Map.class).returnResult().getResponseBody().get("data");
    }

    /**
     * This takes one key from each entry in list order, so containsExactly also checks the
     * newest-first order.
     */
    private static List<Object> field(List<Map<String, Object>> logs, String name) {
        return logs.stream().map(log -> log.get(name)).toList();
    }

    @Test
    void anOperationStoresItsModuleBusinessOperatorArgumentsOutcomeAndDuration() {
        List<Map<String, Object>> logs = logs("type=OPERATION");
        // Only the create and the failed patch are operations, and period, their duration, must
        // not be negative.
        assertThat(logs).hasSize(2).allSatisfy(log -> {
            assertThat(log).containsEntry("module", "系统用户").containsEntry("operator", "超级管理员");
            assertThat(((Number) log.get("period")).longValue()).isNotNegative();
        });
        // The list runs newest first, and the patch came after the create, so the patch is at
        // index 0.
        Map<String, Object> failed = logs.get(0), created = logs.get(1);
        assertThat(created).containsEntry("signature", "UserController.create").containsEntry("business", "新增")
                .containsEntry("success", true).containsEntry("error", null);
        assertThat((String) created.get("body")).contains(username);
        assertThat((String) created.get("response")).contains(username, "\"code\":200");
        assertThat(failed).containsEntry("signature", "UserController.patch").containsEntry("business", "更新")
                .containsEntry("success", false).containsEntry("response", null);
        assertThat((String) failed.get("body")).contains("missing");
        assertThat((String) failed.get("error")).contains("要更新的信息不存在");
    }

    @Test
    void loginSuccessLoginFailureAndLogoutStoreAuthenticationLogs() {
        List<Map<String, Object>> logs = logs("type=AUTHENTICATION");
        // These are the four authentication entries, newest first: the logout, the second admin
        // login, the failed login, and the first login made by admin().
        assertThat(field(logs, "signature")).containsExactly("LOGOUT", "LOGIN", "LOGIN", "LOGIN");
        assertThat(field(logs, "success")).containsExactly(true, true, false, true);
        assertThat(field(logs, "operator")).containsExactly("超级管理员", "超级管理员", "未知", "超级管理员");
        assertThat(field(logs, "business")).containsExactly("退出登录", "系统登录", "系统登录", "系统登录");
        assertThat(logs).allSatisfy(log -> assertThat(log).containsEntry("module", "登录模块"));
        // The failed login's body keeps the username but not the password.
        assertThat((String) logs.get(2).get("body")).contains("ghost-" + username).doesNotContain("wrong");
        assertThat(logs.get(2).get("error")).isNotNull();
    }

    @Test
    void listsNewestFirstAcrossTypes() {
        // All six entries are listed newest first across both types, with the three actions after
        // middle before the three actions before it.
        assertThat(field(logs(""), "signature")).containsExactly("LOGOUT", "LOGIN", "LOGIN",
                "UserController.patch", "UserController.create", "LOGIN");
    }

    @Test
    void filtersByOperatorTypeModuleSuccessAndStartTimeRange() {
        // Only the failed login has the unknown operator.
        assertThat(field(logs("operator=未知"), "signature")).containsExactly("LOGIN");
        // A part of the operator name is enough to match, and it combines with the type filter to
        // leave three entries.
        assertThat(field(logs("operator=超级&type=AUTHENTICATION"), "signature")).containsExactly("LOGOUT", "LOGIN", "LOGIN");
        assertThat(field(logs("module=系统用户"), "type")).containsExactly("OPERATION", "OPERATION");
        // These are exactly the two failures, newest first: the failed login, then the failed
        // patch.
        assertThat(field(logs("success=false"), "signature")).containsExactly("LOGIN", "UserController.patch");
        // The range from..to covers all six entries, while from..middle holds only the three
        // actions made before middle.
        assertThat(logs("range=" + from + "," + to)).hasSize(6);
        assertThat(field(logs("range=" + from + "," + middle), "signature"))
                .containsExactly("UserController.patch", "UserController.create", "LOGIN");
    }
}
