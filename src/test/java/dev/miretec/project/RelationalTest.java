/*
 * Runs the relational example app once for the class and seeds shared data in start(). The seed is
 * a role, a department chain A > B > C, an unrelated root department D, and one ADMIN user in A
 * holding the role. Every name carries the random suffix U. Helpers post JSON as the admin,
 * require HTTP 200 and unwrap the response envelope's "data". field() projects one key from a list
 * of items. Tests then read that shared seed through the book, user, department, permission and
 * log endpoints. Tests that add books use an extra "q" + U marker so their filters see only their
 * own rows.
 */
package dev.miretec.project;

import static org.assertj.core.api.Assertions.assertThat;

import dev.miretec.framework.context.DateContext;
import dev.miretec.framework.query.QueryDefinition;
import dev.miretec.framework.r2dbc.metadata.reference.field.FieldAccessor;
import dev.miretec.framework.service.BaseReactiveService;
import dev.miretec.project.domain.Book;
import dev.miretec.project.domain.BookQo;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.awaitility.Awaitility;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.ResolvableType;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * Issue 8 on MariaDB: the example's entity, users with roles and departments, the department trees and
 * the logs; issue 11: permission lists and trees, users by department. The database outlives the run, so every name is unique to it.
 */
class RelationalTest {

    static ExampleApp app;
    static WebTestClient admin;
    /**
     * Eight characters of a random UUID. They are appended to names, codes and book categories so
     * filters match only rows made in this run.
     */
    static final String U = UUID.randomUUID().toString().substring(0, 8);
    static final String USERNAME = "rel-" + U, NAME = "Rel " + U, PASSWORD = "Secret-123";
    /**
     * Assigned once in start() and read by all tests; a, b and c hold the ids of departments A, B
     * and C.
     */
    static String roleId, a, b, c, userId;

    @BeforeAll
    static void start() {
        app = ExampleApp.relational();
        admin = app.admin();
        // The code "r" + U is what usersAreReadBackWithTheirRolesAndDepartments expects to find on
        // the user.
        roleId = id(post(admin, "/roles", Map.of("name", "R" + U, "code", "r" + U)));
        // parentIds lists every ancestor from the root "0". The tree endpoints rely on this list
        // to find descendants, e.g. C's list ["0", a, b] makes it a descendant of both A and B.
        a = id(post(admin, "/departments", Map.of("name", "A" + U, "parentId", "0", "parentIds", List.of("0"), "depth", 1)));
        b = id(post(admin, "/departments", Map.of("name", "B" + U, "parentId", a, "parentIds", List.of("0", a), "depth", 2)));
        c = id(post(admin, "/departments", Map.of("name", "C" + U, "parentId", b, "parentIds", List.of("0", a, b), "depth", 3)));
        // D is a second root that the user is not in. The authorized tree later has to leave it
        // out.
        post(admin, "/departments", Map.of("name", "D" + U, "parentId", "0", "parentIds", List.of("0"), "depth", 1));
        // The user belongs to A only. Its reach to B and C comes through the department tree, not
        // through direct membership.
        userId = id(post(admin, "/users", Map.of("username", USERNAME, "name", NAME, "password", PASSWORD,
                "type", "ADMIN", "enable", true, "roles", List.of(Map.of("id", roleId)), "departments", List.of(Map.of("id", a)))));
    }

    @AfterAll
    static void stop() {
        // Stops the app; rows written to the database stay, which is why U is needed.
        app.close();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> body(WebTestClient.RequestHeadersSpec<?> request) {
        // Requires HTTP 200 and returns the whole JSON envelope. Callers that need "total" or
        // other envelope keys use this directly.
        return request.exchange().expectStatus().isOk().expectBody(Map.class).returnResult().getResponseBody();
    }

    @SuppressWarnings("unchecked")
    static <T> T data(WebTestClient.RequestHeadersSpec<?> request) {
        // Unchecked cast of the envelope's "data" to whatever type the caller expects. A mismatch
        // only shows up as a ClassCastException where the value is used.
        return (T) body(request).get("data");
    }

    static Map<String, Object> post(WebTestClient client, String uri, Object value) {
        // Posts the value as JSON and returns the created entity as a map, taken from "data".
        return data(client.post().uri(uri).contentType(MediaType.APPLICATION_JSON).bodyValue(value));
    }

    static String id(Map<String, Object> entity) {
        return (String) entity.get("id");
    }

    /**
     * Keeps item order, so containsExactly checks on the result also check the server's ordering.
     */
    static List<Object> field(List<Map<String, Object>> items, String name) {
        return items.stream().map(item -> item.get(name)).toList();
    }

    /**
     * Logs in, reads the SESSION cookie from the response, and returns a copy of the app client
     * that sends that cookie on every request. The login must succeed for the cookie to be there.
     */
    static WebTestClient as(String username, String password) {
        String session = app.login(username, password).expectStatus().isOk()
                .returnResult(String.class).getResponseCookies().getFirst("SESSION").getValue();
        return app.client.mutate().defaultCookie("SESSION", session).build();
    }

    /**
     * Appends U to the category so category filters in queryChainOnTheExampleEntity cannot match
     * books from other runs.
     */
    static Map<String, Object> book(String name, String author, String category, int pages) {
        return post(admin, "/books", Map.of("name", name, "author", author, "category", category + U, "pages", pages));
    }

    @Test
    void theSeededAdminLogsIn() {
        // The login answer is an envelope whose code is 200 and whose data carries the logged-in
        // username.
        app.login(ExampleApp.ADMIN, ExampleApp.ADMIN_PASSWORD).expectBody()
                .jsonPath("$.code").isEqualTo(200).jsonPath("$.data.username").isEqualTo(ExampleApp.ADMIN);
    }

    @Test
    void generatedBookCrudEndpoints() {
        String id = id(book("Dune" + U, "Herbert", "sf", 600));
        // The request body had no creator, so the creator value is filled in by the server from
        // the logged-in admin.
        assertThat(RelationalTest.<Map<String, Object>>data(admin.get().uri("/books/" + id))).containsEntry("name", "Dune" + U)
                .containsEntry("creator", "超级管理员");
        // The PUT body leaves out pages, yet the response still holds pages 600. The test
        // therefore expects absent fields to keep their stored values.
        Map<String, Object> put = data(admin.put().uri("/books/" + id).contentType(MediaType.APPLICATION_JSON)
                .bodyValue(Map.of("id", id, "name", "Dune" + U, "author", "Frank Herbert", "price", 9.5)));
        assertThat(put).containsEntry("author", "Frank Herbert").containsEntry("pages", 600);
        // PATCH sends only pages; the following read checks that author and price from the PUT
        // survive it.
        data(admin.patch().uri("/books/" + id).contentType(MediaType.APPLICATION_JSON).bodyValue(Map.of("id", id, "pages", 650)));
        Map<String, Object> read = data(admin.get().uri("/books/" + id));
        assertThat(read).containsEntry("pages", 650).containsEntry("author", "Frank Herbert").containsEntry("price", 9.5);
        admin.delete().uri("/books/" + id).exchange().expectStatus().isOk();
        // After deletion the GET still answers over HTTP, but the envelope code is 404.
        admin.get().uri("/books/" + id).exchange().expectBody().jsonPath("$.code").isEqualTo(404);
    }

    @Test
    void queryChainOnTheExampleEntity() {
        // Adding q to every book name lets "name=" + q select exactly the three books made here.
        String q = "q" + U;
        book("Alpha" + q, "Herbert", "a", 100);
        book("Beta" + q, "Asimov", "b", 300);
        book("Gamma" + q, "Herbert", "c", 500);
        assertThat(names("name=" + q)).containsExactlyInAnyOrder("Alpha" + q, "Beta" + q, "Gamma" + q);
        // "Her" matches Herbert while "bert" and "H_r" match nothing. The author filter is
        // expected to match from the start of the value, with "_" taken literally rather than as a
        // wildcard.
        assertThat(names("name=" + q + "&author=Her")).containsExactlyInAnyOrder("Alpha" + q, "Gamma" + q);
        assertThat(names("name=" + q + "&author=bert")).isEmpty();
        assertThat(names("name=" + q + "&author=H_r")).isEmpty();
        // categories takes a comma-separated list and matches any of them; the values must include
        // U because book() appended it.
        assertThat(names("categories=a" + U + ",b" + U)).containsExactlyInAnyOrder("Alpha" + q, "Beta" + q);
        // Both range ends are inclusive: pages 300 (Beta) and 500 (Gamma) match, 100 (Alpha) does
        // not.
        assertThat(names("name=" + q + "&pageRange=300,500")).containsExactlyInAnyOrder("Beta" + q, "Gamma" + q);
        // Herbert gives Alpha (100, a) and Gamma (500, c). Both categories are in the list, and
        // only Gamma's 500 pages fall in 400..600.
        assertThat(names("author=Her&categories=a" + U + ",c" + U + "&pageRange=400,600")).containsExactly("Gamma" + q);
        // Three books with size 2 and page 1 yield one item, so pages are counted from zero and
        // this is the second page.
        Map<String, Object> page = body(admin.get().uri("/books?name=" + q + "&page=1&size=2"));
        assertThat(page.get("total")).isEqualTo(3);
        assertThat((List<?>) page.get("data")).hasSize(1);

        // Looks the service up by its full generic type, since several BaseReactiveService beans
        // can exist.
        BaseReactiveService<Book> books = app.context.<BaseReactiveService<Book>>getBeanProvider(
                ResolvableType.forClassWithGenerics(BaseReactiveService.class, Book.class)).getObject();
        // Extends BookQo's definition with a category equality condition, so getList sees that
        // extra condition without any HTTP parameters.
        BookQo byCategory = new BookQo() {
            @Override
            public QueryDefinition queryBuilder() {
                return super.queryBuilder().<Book>mutate().and(Book::getCategory).eq("b" + U);
            }
        };
        // block() waits for the reactive list; only Beta has category "b" + U.
        assertThat(books.getList(byCategory).map(Book::getName).collectList().block()).containsExactly("Beta" + q);
    }

    /**
     * Runs a book list query as the admin and returns just the names, in server order.
     */
    private List<Object> names(String query) {
        return field(data(admin.get().uri("/books?" + query)), "name");
    }

    @Test
    @SuppressWarnings("unchecked")
    void usersAreReadBackWithTheirRolesAndDepartments() throws NoSuchFieldException {
        // The user read back includes its roles and departments as nested lists of maps.
        Map<String, Object> user = data(admin.get().uri("/users/" + userId));
        assertThat(field((List<Map<String, Object>>) user.get("roles"), "code")).containsExactly("r" + U);
        assertThat(field((List<Map<String, Object>>) user.get("departments"), "name")).containsExactly("A" + U);
        // a field with neither getter nor setter is no usable association
        assertThat(FieldAccessor.of(RelationalTest.class, RelationalTest.class.getDeclaredField("U")).isAvailable()).isFalse();
    }

    @Test
    @SuppressWarnings("unchecked")
    void departmentTreesFindDescendantsThroughParentIds() {
        // Asking for A's tree returns its descendants B and C found through parentIds, including C
        // two levels down.
        assertThat(field(data(admin.get().uri("/departments/tree?parentId=" + a)), "id")).containsExactlyInAnyOrder(b, c);
        WebTestClient user = as(USERNAME, PASSWORD);
        // The non-super user, whose department is A, gets the same descendants.
        assertThat(field(data(user.get().uri("/departments/tree?parentId=" + a)), "id")).containsExactlyInAnyOrder(b, c);
        // The user's authorized tree starts at its own department A, nests B under A and C under
        // B, and leaves out D.
        List<Map<String, Object>> tree = data(user.get().uri("/departments/authorized-tree"));
        assertThat(field(tree, "id")).containsExactly(a);
        List<Map<String, Object>> children = (List<Map<String, Object>>) tree.get(0).get("children");
        assertThat(field(children, "id")).containsExactly(b);
        assertThat(field((List<Map<String, Object>>) children.get(0).get("children"), "id")).containsExactly(c);
    }

    @Test
    @SuppressWarnings("unchecked")
    void permissionsAreListedByTypeAndBuiltIntoTheirTree() {
        // The name filters below use U, so they find only the permissions posted here.
        String menu = id(post(admin, "/permissions", Map.of("name", "Menu" + U, "type", "menu", "parentId", "0", "parentIds", List.of("0"))));
        post(admin, "/permissions", Map.of("name", "Button" + U, "type", "button", "parentId", menu, "parentIds", List.of("0", menu)));
        // type=button keeps only the button; name=U matches because U occurs in both names.
        assertThat(field(data(admin.get().uri("/permissions?type=button&name=" + U)), "name")).containsExactly("Button" + U);
        // From the root "0" the menu is the only matching top node and the button is nested under
        // it as a child.
        List<Map<String, Object>> tree = data(admin.get().uri("/permissions/tree?parentId=0&name=" + U));
        assertThat(field(tree, "name")).containsExactly("Menu" + U);
        assertThat(field((List<Map<String, Object>>) tree.get(0).get("children"), "name")).containsExactly("Button" + U);
    }

    @Test
    void usersAreFoundByTheirDepartments() {
        // The user is in A only. Listing A alone or B together with A finds it, while B alone
        // finds nobody. Department membership is matched directly, not through the tree.
        assertThat(field(data(admin.get().uri("/users?departments=" + a)), "username")).containsExactly(USERNAME);
        assertThat(field(data(admin.get().uri("/users?departments=" + b + "," + a)), "username")).containsExactly(USERNAME);
        assertThat(RelationalTest.<List<?>>data(admin.get().uri("/users?departments=" + b))).isEmpty();
    }

    @Test
    void operationAndLoginLogsAreStoredAndListed() throws InterruptedException {
        // The range starts one millisecond before the test, so only logs written from here on are
        // counted.
        String from = DateContext.ofMillis(System.currentTimeMillis() - 1).toString();
        WebTestClient user = as(USERNAME, PASSWORD);
        // Creating a book as the user should leave an OPERATION log whose signature is
        // BookController.create.
        post(user, "/books", Map.of("name", "Logged" + U, "author", "Someone"));
        // A failed login comes back over HTTP with envelope code 500 and is logged as a LOGIN with
        // success false.
        app.login(USERNAME, "wrong").expectBody().jsonPath("$.code").isEqualTo(500);
        user.post().uri("/api/logout").exchange().expectStatus().isOk();
        // Logs are filtered by the operator's display name NAME and a time range that ends one
        // millisecond after now.
        String query = "/logs?operator=" + NAME + "&range=" + from + "," + DateContext.ofMillis(System.currentTimeMillis() + 1);
        // Logs are stored asynchronously, so the test polls until all four appear: login, create,
        // failed login and logout.
        Awaitility.await().until(() -> RelationalTest.<List<?>>data(admin.get().uri(query)).size() == 4);
        List<Map<String, Object>> logs = data(admin.get().uri(query));
        // The list is newest first: logout, failed login, create, then the first login from as().
        assertThat(field(logs, "signature")).containsExactly("LOGOUT", "LOGIN", "BookController.create", "LOGIN");
        assertThat(field(logs, "success")).containsExactly(true, false, true, true);
        // Index 2 is the create entry; its stored response includes the created book's name.
        assertThat((String) logs.get(2).get("response")).contains("Logged" + U);
        // Adding type=OPERATION and success=true narrows the same range down to the book creation.
        assertThat(field(data(admin.get().uri(query + "&type=OPERATION&success=true")), "signature"))
                .containsExactly("BookController.create");
    }
}
