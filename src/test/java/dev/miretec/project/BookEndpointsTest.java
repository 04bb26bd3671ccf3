/*
 * Runs the example app on Mongo and calls the Book, enum and permission endpoints as the admin,
 * then uses the app's ReactiveRedisOperations bean directly. The checks cover CRUD with put and
 * patch, batch updates, sync and multi-delete; count, exists, list and paged queries; body
 * validation; enum lookup; tree building from parentId; and Redis set, get, expiry and hash
 * operations. One app and one admin client serve every test, so tests that count results filter by
 * a random tag.
 */
package dev.miretec.project;

import com.fasterxml.jackson.databind.JsonNode;

import dev.miretec.framework.utils.ReactiveRedisOperations;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.reactive.server.WebTestClient;

import reactor.test.StepVerifier;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Issue "web layer": the reactive BaseController endpoints on the generated Book, validation,
 * enums, tree and Redis, in the running example.
 */
class BookEndpointsTest {

    static ExampleApp app;
    /**
     * One authenticated client reused by every test.
     */
    static WebTestClient admin;

    @BeforeAll
    static void start() throws InterruptedException {
        app = ExampleApp.mongo();
        admin = app.admin();
    }

    @AfterAll
    static void stop() {
        app.close();
    }

    static JsonNode call(WebTestClient.RequestHeadersSpec<?> request) {
        // Fails on any HTTP status other than 200, so application errors are read from the body's
        // code field instead.
        return request.exchange().expectStatus().isOk().expectBody(JsonNode.class).returnResult().getResponseBody();
    }

    static JsonNode book(String name, String author, String category, int pages) {
        // Returns only the created book under data, including its generated id.
        return call(admin.post().uri("/books").bodyValue(Map.of("name", name, "author", author, "category", category, "pages", pages))).get("data");
    }

    @Test
    void createGetUpdateAndPatch() {
        String id = book("Dune", "Herbert", "sf", 600).get("id").asText();
        assertThat(call(admin.get().uri("/books/{id}", id)).at("/data/name").asText()).isEqualTo("Dune");

        // The body leaves out pages, and pages stays 600 afterwards, so this update keeps fields
        // the body does not send.
        JsonNode updated = call(admin.put().uri("/books/{id}", id).bodyValue(Map.of("id", id, "author", "Frank Herbert"))).get("data");
        assertThat(updated.get("author").asText()).isEqualTo("Frank Herbert");
        assertThat(updated.get("pages").asInt()).isEqualTo(600);

        // patch is not validated: a body without the required author is accepted and keeps it
        JsonNode patched = call(admin.patch().uri("/books/{id}", id).bodyValue(Map.of("id", id, "pages", 612))).get("data");
        assertThat(patched.get("pages").asInt()).isEqualTo(612);
        assertThat(patched.get("author").asText()).isEqualTo("Frank Herbert");

        // A missing book still answers HTTP 200; the 404 comes in the body's code field.
        assertThat(call(admin.get().uri("/books/{id}", "no-such-id")).get("code").asInt()).isEqualTo(404);
    }

    @Test
    void batchUpdateSyncAndDeleteSeveral() {
        String a = book("A", "Batch", "b", 10).get("id").asText();
        String b = book("B", "Batch", "b", 20).get("id").asText();

        // One PUT carrying a list updates each book by its id and keeps fields that are not sent,
        // such as author.
        JsonNode list = call(admin.put().uri("/books").bodyValue(List.of(Map.of("id", a, "pages", 11), Map.of("id", b, "pages", 21)))).get("data");
        assertThat(list.findValuesAsText("pages")).containsExactlyInAnyOrder("11", "21");
        assertThat(list.findValuesAsText("author")).containsOnly("Batch");

        JsonNode sync = call(admin.put().uri("/books/sync").bodyValue(List.of(Map.of("id", a, "pages", 12)))).get("data");
        // sync reports how many books it applied; here one.
        assertThat(sync.get("success").asInt()).isEqualTo(1);
        assertThat(call(admin.get().uri("/books/{id}", a)).at("/data/pages").asInt()).isEqualTo(12);

        // Several ids joined by commas in one path delete them all.
        call(admin.delete().uri("/books/{ids}", a + "," + b));
        assertThat(call(admin.get().uri("/books/{id}", a)).get("code").asInt()).isEqualTo(404);
        assertThat(call(admin.get().uri("/books/{id}", b)).get("code").asInt()).isEqualTo(404);
    }

    @Test
    void countExistsAllListPagingAndFilter() {
        // A random author keeps these three books apart from every other test's books.
        String author = "Q" + UUID.randomUUID().toString().substring(0, 8);
        book("Q1", author, "x", 100);
        book("Q2", author, "y", 300);
        book("Q3", author, "z", 500);

        assertThat(call(admin.get().uri("/books/count?author={a}", author)).get("data").asLong()).isEqualTo(3);
        assertThat(call(admin.get().uri("/books/exists?author={a}", author)).get("data").asBoolean()).isTrue();
        assertThat(call(admin.get().uri("/books/exists?author=none")).get("data").asBoolean()).isFalse();
        // Without a filter, books from other tests are included, so only a lower bound holds.
        assertThat(call(admin.get().uri("/books/all")).get("data").size()).isGreaterThanOrEqualTo(3);
        assertThat(call(admin.get().uri("/books/all?author={a}", author)).get("data").size()).isEqualTo(3);

        JsonNode all = call(admin.get().uri("/books?author={a}", author));
        assertThat(all.get("data").size()).isEqualTo(3);
        // Without page parameters the answer is a plain list, without a total.
        assertThat(all.has("total")).isFalse();

        // Sorted by pages descending: Q3 (500) and Q2 (300) fill page 0, and Q1 (100) is left for
        // page 1.
        JsonNode page = call(admin.get().uri("/books?author={a}&page=0&size=2&sort=pages,desc", author));
        assertThat(page.get("total").asLong()).isEqualTo(3);
        assertThat(page.get("data").findValuesAsText("name")).containsExactly("Q3", "Q2");
        assertThat(call(admin.get().uri("/books?author={a}&page=1&size=2&sort=pages,desc", author)).get("data")
                .findValuesAsText("name")).containsExactly("Q1");

        // Categories x or y keep Q1 and Q2; the page range 200 to 400 then drops Q1, with its 100
        // pages, leaving Q2.
        JsonNode filtered = call(admin.get().uri("/books?author={a}&categories=x&categories=y&pageRange=200&pageRange=400", author));
        assertThat(filtered.get("data").findValuesAsText("name")).containsExactly("Q2");
    }

    @Test
    void aBodyBreakingAConstraintIsRefusedWithItsMessage() {
        // A blank author is refused with HTTP 400, and the body carries the constraint's message.
        admin.post().uri("/books").bodyValue(Map.of("name", "No author", "author", ""))
                .exchange().expectStatus().isBadRequest()
                .expectBody(String.class).value(body -> assertThat(body).contains("作者不可为空"));
        // Nothing was stored for the refused body.
        assertThat(call(admin.get().uri("/books/count?name=No author")).get("data").asLong()).isZero();
        // update is validated as well, patch is not (see createGetUpdateAndPatch)
        String id = book("Kept", "Le Guin", "sf", 200).get("id").asText();
        // An author of only a space is refused on update too, so the stored author stays.
        admin.put().uri("/books/{id}", id).bodyValue(Map.of("id", id, "author", " ")).exchange().expectStatus().isBadRequest();
        assertThat(call(admin.get().uri("/books/{id}", id)).at("/data/author").asText()).isEqualTo("Le Guin");
    }

    @Test
    void enumsByCodeKeyAndAll() {
        // Values of one enum, looked up by its hyphenated name, each with value and text.
        JsonNode values = call(admin.get().uri("/enums/user-status")).get("data");
        assertThat(values.findValuesAsText("value")).contains("NORMAL", "LOCKED");
        assertThat(values.findValuesAsText("text")).contains("正常", "已锁定");
        // Looking up a single key returns just its text.
        assertThat(call(admin.get().uri("/enums/user-status/LOCKED")).get("data").asText()).isEqualTo("已锁定");
        // all maps each enum's hyphenated name to its values.
        JsonNode all = call(admin.get().uri("/enums/all")).get("data");
        assertThat(all.has("user-status")).isTrue();
        assertThat(all.has("role-type")).isTrue();
    }

    @Test
    void treeIsBuiltFromParentId() {
        String tag = "T" + UUID.randomUUID().toString().substring(0, 8);
        // A parentId of "0" marks the top of the tree.
        String root = call(admin.post().uri("/permissions").bodyValue(Map.of("name", tag + "root", "parentId", "0"))).at("/data/id").asText();
        String child = call(admin.post().uri("/permissions").bodyValue(Map.of("name", tag + "child", "parentId", root))).at("/data/id").asText();
        call(admin.post().uri("/permissions").bodyValue(Map.of("name", tag + "leaf", "parentId", child)));

        // Filtering by the tag leaves only this test's three permissions, giving one root with a
        // chain of two below it.
        JsonNode tree = call(admin.get().uri("/permissions/tree?name={tag}", tag)).get("data");
        assertThat(tree.size()).isEqualTo(1);
        assertThat(tree.at("/0/name").asText()).isEqualTo(tag + "root");
        assertThat(tree.at("/0/children/0/name").asText()).isEqualTo(tag + "child");
        assertThat(tree.at("/0/children/0/children/0/name").asText()).isEqualTo(tag + "leaf");
    }

    @Test
    void redisSetsReadsAndExpiresValues() {
        ReactiveRedisOperations redis = app.context.getBean(ReactiveRedisOperations.class);
        // A random key so runs never see each other's values.
        String key = "t1:" + UUID.randomUUID();
        // values go through JacksonUtil's mapper, which must write dates
        Map<String, Object> value = Map.of("pages", 600, "at", LocalDateTime.of(2024, 5, 1, 8, 30));
        StepVerifier.create(redis.set(key, value, 60)).expectNext(true).verifyComplete();
        // The LocalDateTime comes back as an ISO string, because the mapper writes dates as text,
        // not as timestamps.
        StepVerifier.create(redis.<Map<String, Object>>get(key))
                .assertNext(map -> assertThat(map).containsEntry("pages", 600).containsEntry("at", "2024-05-01T08:30:00")).verifyComplete();
        // The remaining TTL is in seconds and has not reached the 60 set above.
        StepVerifier.create(redis.getExpire(key)).assertNext(ttl -> assertThat(ttl).isBetween(1L, 60L)).verifyComplete();
        StepVerifier.create(redis.expire(key, 1)).expectNext(true).verifyComplete();
        // Checked 1.5 s after a 1-second expiry, so the key must be gone.
        StepVerifier.create(redis.hasKey(key).delaySubscription(Duration.ofMillis(1500))).expectNext(false).verifyComplete();

        // text that is no JSON is read back through the string template
        StepVerifier.create(redis.set(key, "plain text")).expectNext(true).verifyComplete();
        StepVerifier.create(redis.<String>get(key)).expectNext("plain text").verifyComplete();
        // The Duration overload allows expiries shorter than a second; 1 s later the key is gone.
        StepVerifier.create(redis.set(key, (Object) "soon", Duration.ofMillis(300))).expectNext(true).verifyComplete();
        StepVerifier.create(redis.hasKey(key).delaySubscription(Duration.ofMillis(1000))).expectNext(false).verifyComplete();
        StepVerifier.create(redis.hset(key, "field", 1)).expectNext(true).verifyComplete();
        // Writing the same field again also reports true, and the later value wins.
        StepVerifier.create(redis.hset(key, "field", 2)).expectNext(true).verifyComplete();
        StepVerifier.create(redis.hget(key, "field")).expectNext(2).verifyComplete();
    }
}
