/*
 * Runs the example app on Mongo with BlockingStore added, then drives the generated Memo both
 * through HTTP and through its blocking BaseService. It checks create, paging, exists, selective
 * update, name and value queries, deleteAll and batch update. It also checks that the audit fields
 * are filled and that the auditor in BlockingStore saw each updated memo. Each test tags its names
 * with a random prefix, so data from earlier runs or other tests cannot match its queries.
 */
package dev.miretec.project;

import com.fasterxml.jackson.databind.JsonNode;

import dev.miretec.blocking.BlockingStore;
import dev.miretec.blocking.Memo;
import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.base.NameLikeQo;
import dev.miretec.framework.service.BaseService;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.reactive.server.WebTestClient;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * Issue "query layer": a RestBean on a blocking DefaultRepository with BaseServiceImpl and
 * BaseController (the test-only Memo, added through BlockingStore's EnableMongoRepo).
 */
class BlockingRestBeanTest {

    /**
     * Shared by all tests; started once in start and closed in stop.
     */
    static ExampleApp app;
    static BaseService<Memo> memos;

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void start() {
        app = ExampleApp.mongo("--spring.main.sources=dev.miretec.blocking.BlockingStore");
        // The generated service bean, looked up by name and used directly, without HTTP.
        memos = app.context.getBean("memoService", BaseService.class);
    }

    @AfterAll
    static void stop() {
        app.close();
    }

    static JsonNode call(WebTestClient.RequestHeadersSpec<?> request) {
        // Fails on any HTTP status other than 200 and returns the parsed JSON body.
        return request.exchange().expectStatus().isOk().expectBody(JsonNode.class).returnResult().getResponseBody();
    }

    /**
     * A name query. The counts below show that it matches every name beginning with the given
     * text.
     */
    static NameLikeQo<Memo> named(String name) {
        NameLikeQo<Memo> qo = new NameLikeQo<>();
        qo.setName(name);
        return qo;
    }

    @Test
    void crudPagingAndAuditOverHttp() throws InterruptedException {
        WebTestClient admin = app.admin();
        String t = "m" + UUID.randomUUID().toString().substring(0, 8);
        // The create response wraps the stored memo under data, so its generated id is read from
        // there.
        String id = call(admin.post().uri("/memos").bodyValue(Map.of("name", t + "1", "text", "a"))).at("/data/id").asText();
        call(admin.post().uri("/memos").bodyValue(Map.of("name", t + "2", "text", "b")));
        call(admin.post().uri("/memos").bodyValue(Map.of("name", t + "3", "text", "c")));

        Memo created = memos.getById(id).orElseThrow();
        assertThat(created.getCreateTime()).isNotNull();
        // On create the same admin user is recorded as both creator and modifier.
        assertThat(created.getCreatorId()).isNotNull().isEqualTo(created.getModifierId());
        // The creator's name is filled in, not only the id.
        assertThat(created.getCreator()).isEqualTo("超级管理员");

        // Page 0 of size 2 returns two of the three tagged memos, while total counts all three.
        JsonNode page = call(admin.get().uri("/memos?name={t}&page=0&size=2", t));
        assertThat(page.get("data").size()).isEqualTo(2);
        assertThat(page.get("total").asLong()).isEqualTo(3);
        assertThat(call(admin.get().uri("/memos/exists?name={t}1", t)).get("data").asBoolean()).isTrue();

        // The body sends only id and text; the next assertions show that the name is kept and
        // createTime is unchanged.
        call(admin.put().uri("/memos/{id}", id).bodyValue(Map.of("id", id, "text", "z")));
        Memo updated = memos.getById(id).orElseThrow();
        assertThat(updated.getText()).isEqualTo("z");
        assertThat(updated.getName()).isEqualTo(t + "1");
        assertThat(updated.getCreateTime()).isEqualTo(created.getCreateTime());
        // After-or-equal, since create and update may fall in the same clock tick.
        assertThat(updated.getModifyTime()).isAfterOrEqualTo(created.getModifyTime());
    }

    @Test
    void findByNameByValuesDeleteAllAndRefusedUpdate() {
        String t = "m" + UUID.randomUUID().toString().substring(0, 8);
        for (String name : List.of(t + "a", t + "b")) {
            Memo memo = new Memo();
            memo.setName(name);
            memo.setText(t);
            // The blocking service returns the stored memo directly; nothing needs to be
            // subscribed.
            memos.create(memo);
        }
        assertThat(memos.getByName(t + "a")).map(Memo::getText).contains(t);
        assertThat(memos.getByValues("name", List.of(t + "a", t + "b"))).hasSize(2);
        assertThat(memos.count(named(t))).isEqualTo(2);

        // Only names starting with the tag plus "a" match, so the "b" memo survives.
        memos.deleteAll(named(t + "a"));
        assertThat(memos.getList(named(t))).extracting(Domain::getName).containsExactly(t + "b");

        Memo unknown = new Memo();
        unknown.setId("no-such-id");
        // Updating an id that is not stored throws instead of inserting a new memo.
        assertThatThrownBy(() -> memos.updateSelectiveById(unknown)).hasMessageContaining("不存在");
    }

    @Test
    void batchUpdateAuditsStoredAndNewMemos() {
        String t = "m" + UUID.randomUUID().toString().substring(0, 8);
        Memo stored = new Memo();
        stored.setName(t + "old");
        Memo change = new Memo();
        // create returns the stored memo, whose id lets change update the existing row.
        change.setId(memos.create(stored).getId());
        change.setName(t + "new");
        Memo fresh = new Memo();
        fresh.setName(t + "fresh");
        // One memo with an id and one without: both come back, in input order.
        assertThat(memos.updateBatch(List.of(change, fresh))).extracting(Domain::getName).containsExactly(t + "new", t + "fresh");
        // The auditor ran for both the updated and the newly created memo.
        assertThat(BlockingStore.AUDITED).contains(t + "new", t + "fresh");
    }
}
