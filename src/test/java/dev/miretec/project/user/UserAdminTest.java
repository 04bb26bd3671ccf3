/*
 * Exercises session login and the user, role, permission and department endpoints on one MongoDB
 * example app. An admin client is shared by all tests. Helpers create entities as the admin, log
 * in to get a SESSION-cookie client, and unwrap "data" after asserting both HTTP 200 and envelope
 * code 200. Each test makes its own users with PASSWORD and unique names or codes, and never
 * relies on another test's data. Some checks read users straight from UserService to see stored
 * error counts, status, password and authority.
 */
package dev.miretec.project.user;

import static org.assertj.core.api.Assertions.assertThat;

import dev.miretec.framework.domain.po.Department;
import dev.miretec.framework.domain.po.User;
import dev.miretec.framework.domain.tree.RootTreeNode;
import dev.miretec.framework.domain.tree.TreeDomain;
import dev.miretec.framework.enums.UserStatus;
import dev.miretec.framework.user.service.UserService;
import dev.miretec.project.ExampleApp;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * Session login, lock-out and logout, and the user, role, permission and department endpoints.
 */
@SuppressWarnings("unchecked")
class UserAdminTest {

    /**
     * Password given to every user that createUser makes; tests log in with it.
     */
    static final String PASSWORD = "Secret#123456";

    static ExampleApp app;
    static WebTestClient admin;

    @BeforeAll
    static void start() {
        app = ExampleApp.mongo();
        admin = app.admin();
    }

    @AfterAll
    static void stop() {
        app.close();
    }

    static String unique(String prefix) {
        // Prefix plus eight random UUID characters, used for usernames and for department, role
        // and permission codes.
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    static Map<String, Object> data(WebTestClient.ResponseSpec spec) {
        // Fails the test unless the HTTP status is 200 and the envelope code is 200, then returns
        // the envelope's "data" as a map.
        Map<String, Object> body = spec.expectStatus().isOk().expectBody(Map.class).returnResult().getResponseBody();
        assertThat(body).containsEntry("code", 200);
        return (Map<String, Object>) body.get("data");
    }

    static String create(WebTestClient client, String uri, Map<String, Object> body) {
        // Posts as the given client and returns the new entity's id as a String.
        return (String) data(client.post().uri(uri).bodyValue(body).exchange()).get("id");
    }

    /** An ADMIN user (only admin types may log in), nameless: logged operations must still work for it. */
    static String createUser(String username, List<String> roles, List<String> departments) {
        // Roles and departments are sent as id-only objects, one per id. Status starts as NORMAL
        // so lock-out counting starts from a clean state.
        return create(admin, "/users", Map.of("username", username, "password", PASSWORD,
                "type", "ADMIN", "enable", true, "status", "NORMAL",
                "roles", roles.stream().map(id -> Map.of("id", id)).toList(),
                "departments", departments.stream().map(id -> Map.of("id", id)).toList()));
    }

    static WebTestClient session(String username, String password) {
        // Requires envelope code 200 before reading the SESSION cookie. The returned client sends
        // that cookie by default.
        String session = app.login(username, password).expectStatus().isOk().expectBody()
                .jsonPath("$.code").isEqualTo(200).returnResult().getResponseCookies().getFirst("SESSION").getValue();
        return app.client.mutate().defaultCookie("SESSION", session).build();
    }

    static String department(String name, String parent, List<String> parentIds) {
        // depth is the ancestor list's length minus one, e.g. ["0"] gives 0 and ["0", top] gives
        // 1. Each department gets a fresh unique code.
        return create(admin, "/departments", Map.of("name", name, "code", unique("d"), "parentId", parent,
                "parentIds", parentIds, "depth", parentIds.size() - 1));
    }

    @Test
    void adminLoginAnswersResultCurrentUserAndLogoutEndsTheSession() {
        WebTestClient client = session(ExampleApp.ADMIN, ExampleApp.ADMIN_PASSWORD);
        // The seeded admin reports type SUPER_ADMIN.
        assertThat(data(client.get().uri("/users/current").exchange())).containsEntry("username", "admin")
                .containsEntry("type", "SUPER_ADMIN");
        client.post().uri("/api/logout").exchange().expectStatus().isOk().expectBody().jsonPath("$.code").isEqualTo(200);
        // Once logged out, the same cookie is rejected with HTTP 401, as is a request without any
        // cookie.
        client.get().uri("/users/current").exchange().expectStatus().isUnauthorized();
        app.client.get().uri("/users").exchange().expectStatus().isUnauthorized();
    }

    @Test
    void wrongPasswordsCountErrorsAndTheFifthLocksTheUser() {
        String username = unique("lock");
        String id = createUser(username, List.of(), List.of());
        UserService users = app.context.getBean(UserService.class);
        // Each wrong password raises errorCount by one. Attempts 1 to 4 leave the status NORMAL,
        // and the fifth sets it to LOCKED.
        for (int i = 1; i <= 5; i++) {
            app.login(username, "wrong").expectStatus().isOk().expectBody()
                    .jsonPath("$.code").isEqualTo(500).jsonPath("$.message").isEqualTo("用户名密码不正确!");
            User user = users.getById(id).block();
            assertThat(user.getErrorCount()).isEqualTo(i);
            assertThat(user.getStatus()).isEqualTo(i < 5 ? UserStatus.NORMAL : UserStatus.LOCKED);
        }
        // Once locked, even the right password is refused.
        app.login(username, PASSWORD).expectBody().jsonPath("$.code").isEqualTo(500);
    }

    @Test
    void successfulLoginResetsTheErrorCount() {
        String username = unique("count");
        String id = createUser(username, List.of(), List.of());
        app.login(username, "wrong").expectBody().jsonPath("$.code").isEqualTo(500);
        session(username, PASSWORD);
        // One successful login after a failed one sets errorCount back to zero.
        assertThat(app.context.getBean(UserService.class).getById(id).block().getErrorCount()).isZero();
    }

    @Test
    void aUserLogsInBeforeItsValidDateOnly() {
        UserService users = app.context.getBean(UserService.class);
        String valid = unique("valid"), expired = unique("expired");
        for (String username : List.of(valid, expired)) {
            User user = users.getById(createUser(username, List.of(), List.of())).block();
            // validDate is set through the service, not HTTP: one day ahead for the valid user and
            // one day back for the expired one.
            user.setValidDate(LocalDateTime.now().plusDays(username.equals(valid) ? 1 : -1));
            users.updateById(user).block();
        }
        session(valid, PASSWORD);
        app.login(expired, PASSWORD).expectBody().jsonPath("$.code").isEqualTo(500);
    }

    @Test
    void publicKeyIsRefusedWhenRsaIsOff() {
        // With RSA off, GET /login answers envelope code 500 and no data.
        admin.get().uri("/login").exchange().expectStatus().isOk().expectBody()
                .jsonPath("$.code").isEqualTo(500).jsonPath("$.data").doesNotExist();
    }

    @Test
    void usersCrud() {
        String username = unique("crud");
        String id = createUser(username, List.of(), List.of());
        String stored = app.context.getBean(UserService.class).getById(id).block().getPassword();
        // The stored password differs from the plain one sent at creation.
        assertThat(stored).isNotEqualTo(PASSWORD);
        // PATCH carries only phone; the read below checks that username was kept.
        admin.patch().uri("/users/" + id).bodyValue(Map.of("id", id, "phone", "123")).exchange().expectStatus().isOk();
        assertThat(data(admin.get().uri("/users/" + id).exchange())).containsEntry("phone", "123").containsEntry("username", username);
        // The username filter returns exactly this one user.
        admin.get().uri("/users?username=" + username).exchange().expectBody().jsonPath("$.data[0].id").isEqualTo(id)
                .jsonPath("$.data.length()").isEqualTo(1);
        admin.delete().uri("/users/" + id).exchange().expectStatus().isOk();
        admin.get().uri("/users/" + id).exchange().expectBody().jsonPath("$.code").isEqualTo(404);
    }

    @Test
    void resetPasswordNeedsAnAdminRole() {
        String target = createUser(unique("target"), List.of(), List.of());
        // the seeded super admin has no roles, so it may not reset passwords
        admin.put().uri("/users/" + target + "/passwords").bodyValue(Map.of("password", "Newer#1234567")).exchange()
                .expectStatus().is5xxServerError();
        // A role with admin true is what grants password resets.
        String role = create(admin, "/roles", Map.of("name", "adm", "code", unique("r"), "admin", true));
        String resetter = unique("resetter");
        createUser(resetter, List.of(role), List.of());
        // The target's generated username is read back so the test can log in as it with the new
        // password.
        String username = (String) data(admin.get().uri("/users/" + target).exchange()).get("username");
        session(resetter, PASSWORD).put().uri("/users/" + target + "/passwords").bodyValue(Map.of("password", "Newer#1234567"))
                .exchange().expectStatus().isOk().expectBody().jsonPath("$.code").isEqualTo(200);
        // Logging in with the new password proves the reset took effect.
        session(username, "Newer#1234567");
    }

    @Test
    void changePasswordChecksTheOldPassword() {
        String username = unique("change");
        createUser(username, List.of(), List.of());
        WebTestClient client = session(username, PASSWORD);
        // A wrong old password fails with a server error and a message, and the password stays
        // unchanged.
        client.put().uri("/users/passwords").bodyValue(Map.of("oldPassword", "Wrong#1234567", "password", "Other#1234567"))
                .exchange().expectStatus().is5xxServerError().expectBody().jsonPath("$.message").isEqualTo("原密码不正确！");
        client.put().uri("/users/passwords").bodyValue(Map.of("oldPassword", PASSWORD, "password", "Other#1234567"))
                .exchange().expectStatus().isOk().expectBody().jsonPath("$.code").isEqualTo(200);
        // After the change the old password is refused and only the new one logs in.
        app.login(username, PASSWORD).expectBody().jsonPath("$.code").isEqualTo(500);
        session(username, "Other#1234567");
    }

    @Test
    void statusSwitchesOnlyToVisibleDepartments() {
        String top = department("top", "0", List.of("0"));
        String own = department("own", top, List.of("0", top));
        String sub = department("sub", own, List.of("0", top, own));
        String username = unique("status");
        String id = createUser(username, List.of(), List.of(own));
        WebTestClient client = session(username, PASSWORD);
        // sub lies under the user's department own, so switching to it is allowed and is stored as
        // the user's authority.
        client.patch().uri("/users/status?authorize=" + sub).exchange().expectStatus().isOk();
        assertThat(app.context.getBean(UserService.class).getById(id).block().getAuthority()).isEqualTo(sub);
        // top is above own, outside the user's visible departments, so the switch fails with a
        // server error.
        client.patch().uri("/users/status?authorize=" + top).exchange().expectStatus().is5xxServerError()
                .expectBody().jsonPath("$.message").isEqualTo("您无权切换到该部门！");
    }

    @Test
    void rolesCrud() {
        String id = create(admin, "/roles", Map.of("name", "editor", "code", unique("r"), "admin", false));
        // The PUT sends only name; the read below still finds admin false.
        admin.put().uri("/roles/" + id).bodyValue(Map.of("id", id, "name", "writer")).exchange().expectStatus().isOk();
        assertThat(data(admin.get().uri("/roles/" + id).exchange())).containsEntry("name", "writer").containsEntry("admin", false);
        admin.delete().uri("/roles/" + id).exchange().expectStatus().isOk();
        admin.get().uri("/roles/" + id).exchange().expectBody().jsonPath("$.code").isEqualTo(404);
    }

    @Test
    void permissionsCrudAndTree() {
        // Permissions are built as a tree: the menu at the root with depth 0, and the button under
        // it with parentIds ending in the menu's id.
        String menu = create(admin, "/permissions", Map.of("name", "menu", "code", unique("p"), "type", "MENU",
                "parentId", "0", "parentIds", List.of("0"), "depth", 0));
        String button = create(admin, "/permissions", Map.of("name", "button", "code", unique("p"), "type", "BUTTON",
                "parentId", menu, "parentIds", List.of("0", menu), "depth", 1));
        admin.patch().uri("/permissions/" + button).bodyValue(Map.of("id", button, "name", "save")).exchange().expectStatus().isOk();
        // The JSONPath filter picks the menu node and checks its first child carries the patched
        // name.
        admin.get().uri("/permissions/tree").exchange().expectStatus().isOk().expectBody()
                .jsonPath("$.data[?(@.id=='" + menu + "')].children[0].name").isEqualTo("save");
        admin.delete().uri("/permissions/" + button).exchange().expectStatus().isOk();
        admin.get().uri("/permissions/" + button).exchange().expectBody().jsonPath("$.code").isEqualTo(404);
    }

    @Test
    void departmentsCrudAndTree() {
        String top = department("top", "0", List.of("0"));
        String child = department("child", top, List.of("0", top));
        admin.put().uri("/departments/" + child).bodyValue(Map.of("id", child, "name", "renamed")).exchange().expectStatus().isOk();
        admin.get().uri("/departments/tree").exchange().expectStatus().isOk().expectBody()
                .jsonPath("$.data[?(@.id=='" + top + "')].children[0].name").isEqualTo("renamed");
        admin.delete().uri("/departments/" + child).exchange().expectStatus().isOk();
        admin.get().uri("/departments/" + child).exchange().expectBody().jsonPath("$.code").isEqualTo(404);
        // The shared root node's id is the TreeDomain.ROOT constant.
        assertThat(RootTreeNode.<Department>instance().getId()).isEqualTo(TreeDomain.ROOT);
    }

    @Test
    void aUserWithoutDepartmentsListsNoTopDepartments() {
        String username = unique("nodept");
        createUser(username, List.of(), List.of());
        // With no departments, listing top departments under "0" gives an empty list, not an
        // error.
        session(username, PASSWORD).get().uri("/departments?parentId=0").exchange().expectStatus().isOk().expectBody()
                .jsonPath("$.code").isEqualTo(200).jsonPath("$.data.length()").isEqualTo(0);
    }

    @Test
    void authorizedTreeIsEverythingForSuperAdminsAndOwnSubtreeForOthers() {
        String top = department("top", "0", List.of("0"));
        String own = department("own", top, List.of("0", top));
        String sub = department("sub", own, List.of("0", top, own));
        String sibling = department("sibling", top, List.of("0", top));
        String username = unique("tree");
        createUser(username, List.of(), List.of(own));
        // The super admin's tree holds every department, so top's children include both own and
        // sibling.
        admin.get().uri("/departments/authorized-tree").exchange().expectBody()
                .jsonPath("$.data[?(@.id=='" + top + "')].children[*].id").value(ids -> assertThat((List<Object>) ids).contains(own, sibling));
        // The user in own gets exactly own and sub at the top level of this app's answer, with
        // neither top nor sibling.
        session(username, PASSWORD).get().uri("/departments/authorized-tree").exchange().expectBody()
                .jsonPath("$.data[*].id").value(ids -> assertThat((List<Object>) ids).containsExactlyInAnyOrder(own, sub));
    }
}
