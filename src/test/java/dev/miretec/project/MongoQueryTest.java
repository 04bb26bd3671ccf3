/*
 * Exercises the query layer on an in-process MongoDB through the example's services and the entity
 * operations bean. One app serves the whole class, and each test stores its rows with a fresh
 * random tag in their names and filters by that tag, so tests share the database without seeing
 * each other's rows. Qo objects carry the filter fields, which getList, getPageList, exists and
 * deleteAll turn into queries. The last test builds QueryDefinitions by hand to check how OR
 * groups, chained ANDs and right-anchored LIKE reach the store.
 */
package dev.miretec.project;

import com.fasterxml.jackson.databind.JsonNode;

import dev.miretec.framework.domain.po.Permission;
import dev.miretec.framework.domain.po.Role;
import dev.miretec.framework.domain.po.User;
import dev.miretec.framework.enums.UserType;
import dev.miretec.framework.exception.biz.InvalidBusinessException;
import dev.miretec.framework.logging.domain.Log;
import dev.miretec.framework.logging.domain.LogQo;
import dev.miretec.framework.logging.service.LogService;
import dev.miretec.framework.query.Queries;
import dev.miretec.framework.query.Query;
import dev.miretec.framework.query.QueryDefinition;
import dev.miretec.framework.repository.ReactiveEntityOperations;
import dev.miretec.framework.service.BaseReactiveService;
import dev.miretec.framework.user.domain.PermissionQo;
import dev.miretec.framework.user.domain.RoleQo;
import dev.miretec.framework.user.domain.UserQo;
import dev.miretec.framework.user.service.PermissionService;
import dev.miretec.framework.user.service.RoleService;
import dev.miretec.framework.user.service.UserService;
import dev.miretec.project.domain.Book;
import dev.miretec.project.domain.BookQo;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.test.web.reactive.server.WebTestClient;

import reactor.core.publisher.Flux;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * Issue "query layer": Qo chains, query fields, paging, repository operations and auditing on
 * MongoDB, through the example's services and repositories.
 */
class MongoQueryTest {

    static ExampleApp app;
    /**
     * The service is looked up by bean name as a raw BaseReactiveService, hence the unchecked cast
     * in start.
     */
    static BaseReactiveService<Book> books;

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void start() {
        app = ExampleApp.mongo();
        books = app.context.getBean("bookService", BaseReactiveService.class);
    }

    @AfterAll
    static void stop() {
        app.close();
    }

    static String tag() {
        // The tag is t followed by the first eight hex characters of a random UUID, used in names
        // to keep each test's rows apart.
        return "t" + UUID.randomUUID().toString().substring(0, 8);
    }

    static Book book(String name, String author, String category, int pages) {
        Book book = new Book();
        book.setName(name);
        book.setAuthor(author);
        book.setCategory(category);
        book.setPages(pages);
        // This stores the book and blocks for the created entity, which carries the id that later
        // lookups need.
        return books.create(book).block();
    }

    /**
     * Every Qo starts with a name filter, and the consumer then sets the other fields.
     */
    static BookQo bookQo(String name, Consumer<BookQo> fields) {
        BookQo qo = new BookQo();
        qo.setName(name);
        fields.accept(qo);
        return qo;
    }

    static <T extends dev.miretec.framework.domain.base.Domain> List<String> names(Flux<T> found) {
        // This blocks for every element and keeps only the names, in stream order.
        return found.map(T::getName).collectList().block();
    }

    @Test
    void bookQueryFieldsMatchLikeLeftInBetweenAndTogether() {
        String t = tag();
        book(t + " Dune", "Herbert", "sf", 600);
        book("The " + t, "Frank Herbert", "sf", 400);
        book(t + " Emma", "Austen", "novel", 300);

        // name matches anywhere in the text: the tag at the start of "t Dune", at the end of "The
        // t", and so on all match.
        assertThat(names(books.getList(bookQo(t, qo -> { })))).containsExactlyInAnyOrder(t + " Dune", "The " + t, t + " Emma");
        // author matches from the left, so Herbert finds Herbert but not Frank Herbert.
        assertThat(names(books.getList(bookQo(t, qo -> qo.setAuthor("Herbert"))))).containsExactly(t + " Dune");
        // regex characters match only themselves
        assertThat(names(books.getList(bookQo(t + ".", qo -> { })))).isEmpty();
        // categories works as an in-list, and of novel and poetry only novel is stored.
        assertThat(names(books.getList(bookQo(t, qo -> qo.setCategories(List.of("novel", "poetry")))))).containsExactly(t + " Emma");
        // pageRange is inclusive at both ends, so 300 and 400 match while 600 does not.
        assertThat(names(books.getList(bookQo(t, qo -> qo.setPageRange(List.of(300, 400)))))).containsExactlyInAnyOrder("The " + t, t + " Emma");
        // Fields are joined by AND: sf together with 300..500 leaves only the 400-page book.
        assertThat(names(books.getList(bookQo(t, qo -> {
            qo.setCategories(List.of("sf"));
            qo.setPageRange(List.of(300, 500));
        })))).containsExactly("The " + t);
        // A Qo with no field set reports itself empty.
        assertThat(new BookQo().isEmpty()).isTrue();
    }

    @Test
    void userRoleAndPermissionQoChains() {
        String t = tag();
        UserService users = app.context.getBean(UserService.class);
        // ann is stored as USER and bob as VIP; both share the phone 555 and carry the tag in
        // their names.
        for (String who : List.of("ann", "bob")) {
            User user = new User();
            user.setName(t + " " + who);
            user.setUsername(t + who);
            user.setPassword("secret");
            user.setPhone("555");
            user.setType("bob".equals(who) ? UserType.VIP : UserType.USER);
            users.create(user).block();
        }
        // The type filter is given as the enum constant's name in a string.
        UserQo userQo = UserQo.builder().phone("555").type("VIP").build();
        userQo.setName(t);
        assertThat(names(users.getList(userQo))).containsExactly(t + " bob");
        // Clearing type brings ann back, and then username narrows the result to ann alone.
        userQo.setType(null);
        assertThat(names(users.getList(userQo))).containsExactlyInAnyOrder(t + " ann", t + " bob");
        userQo.setUsername(t + "ann");
        assertThat(names(users.getList(userQo))).containsExactly(t + " ann");

        RoleService roles = app.context.getBean(RoleService.class);
        // Each role name is the tag followed by true or false, matching its admin flag.
        for (boolean admin : List.of(true, false)) {
            Role role = new Role();
            role.setName(t + admin);
            role.setAdmin(admin);
            roles.create(role).block();
        }
        RoleQo roleQo = new RoleQo();
        roleQo.setName(t);
        roleQo.setAdmin(false);
        assertThat(names(roles.getList(roleQo))).containsExactly(t + false);
        // With admin set to null, the admin flag is no longer filtered and both roles match.
        roleQo.setAdmin(null);
        assertThat(names(roles.getList(roleQo))).hasSize(2);

        PermissionService permissions = app.context.getBean(PermissionService.class);
        for (String type : List.of("menu", "button")) {
            Permission permission = new Permission();
            permission.setName(t + type);
            permission.setType(type);
            // Only the button permission is marked admin.
            permission.setAdmin("button".equals(type));
            permissions.create(permission).block();
        }
        PermissionQo permissionQo = new PermissionQo();
        permissionQo.setName(t);
        permissionQo.setAdmin(true);
        assertThat(names(permissions.getList(permissionQo))).containsExactly(t + "button");
        permissionQo.setAdmin(null);
        // Clearing admin and setting type filters by type alone.
        permissionQo.setType("menu");
        assertThat(names(permissions.getList(permissionQo))).containsExactly(t + "menu");
    }

    @Test
    void logQoPagesNewestFirstWithTheFullTotal() {
        String t = tag();
        LogService logs = app.context.getBean(LogService.class);
        // Four logs are stored on consecutive days at 10:00, and only day 2 is a failure.
        for (int day = 1; day <= 4; day++) {
            Log log = new Log();
            log.setName(t + day);
            log.setOperator("op-" + t);
            log.setSuccess(day != 2);
            log.setStartTime(LocalDateTime.of(2020, 1, day, 10, 0));
            logs.create(log).block();
        }
        LogQo qo = new LogQo();
        // operator matches by part, so the tag finds op- followed by the tag.
        qo.setOperator(t);
        // The lower bound is a date alone and the upper a date-time. Day 4 lies past the upper
        // bound, so days 3, 2 and 1 remain, newest first.
        qo.setRange(List.of("2020-01-01", "2020-01-03 12:00:00"));
        assertThat(names(logs.getList(qo))).containsExactly(t + 3, t + 2, t + 1);

        qo.setPageable(PageRequest.of(0, 2));
        // The first page of size 2 holds the two newest logs, and the total still counts all three
        // matches.
        Page<Log> page = logs.getPageList(qo).block();
        assertThat(page.getContent()).extracting(Log::getName).containsExactly(t + 3, t + 2);
        assertThat(page.getTotalElements()).isEqualTo(3);

        // success=true drops day 2 and leaves days 3 and 1, so page 1 of size 1 holds day 1 and
        // the total is 2.
        qo.setSuccess(true);
        qo.setPageable(PageRequest.of(1, 1));
        page = logs.getPageList(qo).block();
        assertThat(page.getContent()).extracting(Log::getName).containsExactly(t + 1);
        assertThat(page.getTotalElements()).isEqualTo(2);
    }

    @Test
    void findByNameByValuesExistsDeleteAllAndSelectiveUpdate() {
        String t = tag();
        Book a = book(t + "a", "Ann", t + "1", 10);
        book(t + "b", "Bob", t + "2", 20);

        // getByName answers the book stored under that name, whose id is compared with the one
        // returned at creation.
        assertThat(books.getByName(t + "a").block().getId()).isEqualTo(a.getId());
        // getByValues matches any of the listed values on the named field.
        assertThat(names(books.getByValues("category", List.of(t + "1", t + "2")))).containsExactlyInAnyOrder(t + "a", t + "b");
        assertThat(books.exists(bookQo(t + "a", qo -> { })).block()).isTrue();
        // No stored name holds the tag followed by c, so exists answers false.
        assertThat(books.exists(bookQo(t + "c", qo -> { })).block()).isFalse();

        // Only id and pages are set on this change. The selective update writes pages and leaves
        // author, category and name as they were stored.
        Book change = new Book();
        change.setId(a.getId());
        change.setPages(11);
        books.updateSelectiveById(change).block();
        Book stored = books.getById(a.getId()).block();
        assertThat(stored.getPages()).isEqualTo(11);
        assertThat(stored.getAuthor()).isEqualTo("Ann");
        assertThat(stored.getCategory()).isEqualTo(t + "1");
        assertThat(stored.getName()).isEqualTo(t + "a");
        change.setId("no-such-id");
        // An id with no stored book makes the selective update fail with InvalidBusinessException.
        assertThatThrownBy(() -> books.updateSelectiveById(change).block()).isInstanceOf(InvalidBusinessException.class);

        // deleteAll removes only what the Qo matches, here the book in category tag1, so only book
        // b remains.
        books.deleteAll(bookQo(t, qo -> qo.setCategories(List.of(t + "1")))).block();
        assertThat(names(books.getList(bookQo(t, qo -> { })))).containsExactly(t + "b");
    }

    @Test
    void createAndUpdateOverHttpRecordTheLoggedInUser() throws InterruptedException {
        WebTestClient admin = app.admin();
        // This is the seeded admin user, whose name and id the audit fields must hold.
        UserQo qo = UserQo.builder().username(ExampleApp.ADMIN).build();
        User user = app.context.getBean(UserService.class).getOne(qo).block();

        String id = admin.post().uri("/books").bodyValue(Map.of("name", tag(), "author", "Ann")).exchange()
                .expectStatus().isOk().expectBody(JsonNode.class).returnResult().getResponseBody().at("/data/id").asText();
        Book created = books.getById(id).block();
        // On create, the creation time and the modification time are the same value.
        assertThat(created.getCreateTime()).isNotNull().isEqualTo(created.getModifyTime());
        assertThat(List.of(created.getCreator(), created.getCreatorId(), created.getModifier(), created.getModifierId()))
                .containsExactly(user.getName(), user.getId(), user.getName(), user.getId());

        // The pause makes the update's modification time fall measurably after the creation time.
        Thread.sleep(20);
        // The PUT sends only id and author. Afterwards the author has changed, the creation time
        // is kept, and the modify time moves forward.
        admin.put().uri("/books/{id}", id).bodyValue(Map.of("id", id, "author", "Bob")).exchange().expectStatus().isOk();
        Book updated = books.getById(id).block();
        assertThat(updated.getAuthor()).isEqualTo("Bob");
        assertThat(updated.getCreateTime()).isEqualTo(created.getCreateTime());
        assertThat(updated.getModifyTime()).isAfter(created.getModifyTime());
        // The creator stays the admin, and the modifier fields are set to the admin again by the
        // update.
        assertThat(List.of(updated.getCreator(), updated.getModifier(), updated.getModifierId()))
                .containsExactly(user.getName(), user.getName(), user.getId());
    }

    /** Definitions rendered by the Mongo adaptor: OR really ORs, three ANDs hold, LIKE anchors at the end. */
    @Test
    void orAndAndRightLikeOnTheStore() {
        String t = tag();
        book(t + "1", "Ann Lee", "x", 10);
        book(t + "2", "Lee Ann", "x", 20);
        book(t + "3", "Bob", "y", 30);
        ReactiveEntityOperations operations = app.context.getBean(ReactiveEntityOperations.class);

        QueryDefinition or = new QueryDefinition(Book.class);
        // The condition reads name LIKE tag AND (author = Bob OR pages = 10), with begin and end
        // bracketing the OR group. Book 1 has 10 pages and book 3 is Bob, while book 2 matches
        // neither.
        or.<Book>mutate().and(Book::getName).like(t).begin(false)
                .and(Book::getAuthor).eq("Bob").or(Book::getPages).eq(10).end();
        assertThat(names(operations.findAll(Query.builder().definition(or).build(), books.getEntityInformation())))
                .containsExactlyInAnyOrder(t + "1", t + "3");

        QueryDefinition and = new QueryDefinition(Book.class);
        // Three conditions are joined by AND: category x keeps books 1 and 2, and pages above 10
        // drops book 1 with its 10 pages.
        and.<Book>mutate().and(Book::getName).like(t).and(Book::getCategory).eq("x").and(Book::getPages).gt(10);
        assertThat(names(operations.findAll(Query.builder().definition(and).build(), books.getEntityInformation())))
                .containsExactly(t + "2");

        QueryDefinition right = new QueryDefinition(Book.class);
        // With Direction.RIGHT, "Ann Lee" matches because it ends in Lee, while "Lee Ann" only
        // starts with it.
        right.<Book>mutate().and(Book::getName).like(t).and(Book::getAuthor).like("Lee", Queries.Direction.RIGHT);
        assertThat(names(operations.findAll(Query.builder().definition(right).build(), books.getEntityInformation())))
                .containsExactly(t + "1");
    }
}
