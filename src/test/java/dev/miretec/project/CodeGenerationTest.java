/*
 * Starts one example app on MongoDB before all tests, shares an admin session client among them,
 * and closes the app after them, so every test reads and writes the same database. The tests cover
 * several things: the generated repository, service and controller beans and the endpoints they
 * serve, and the view endpoint. They also cover the bean descriptions under /beans, how annotation
 * lookups synthesize repeated annotations, and that a bean whose generated source fails to compile
 * is logged and left out while the others still start.
 */
package dev.miretec.project;

import com.fasterxml.jackson.databind.JsonNode;

import dev.miretec.framework.beans.meta.parser.SimpleBeanPropertyAnnotations;
import dev.miretec.framework.controller.reactive.ReactiveBaseController;
import dev.miretec.framework.repository.DefaultReactiveRepository;
import dev.miretec.framework.service.BaseReactiveService;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.web.reactive.server.WebTestClient;

import static dev.miretec.project.BookEndpointsTest.call;
import static org.assertj.core.api.Assertions.assertThat;

/**
 * Issue "code generation": beans generated from the example's Book and the test-only beans of
 * dev.miretec.project.codegen (ShelfItem without value, HiddenItem that cannot compile), and /beans.
 */
@ExtendWith(OutputCaptureExtension.class)
class CodeGenerationTest {

    /**
     * This app is created in start and closed in stop, so its data stays visible from one test to
     * the next.
     */
    static ExampleApp app;
    /**
     * This client carries the seeded admin's session cookie and is used for every HTTP call in
     * this class.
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

    @Test
    void generatedBeansExistAndCrudAnswersAtValueAndLinePath() {
        assertThat(app.context.getBean("bookRepository")).isInstanceOf(DefaultReactiveRepository.class);
        assertThat(app.context.getBean("bookService")).isInstanceOf(BaseReactiveService.class);
        assertThat(app.context.getBean("bookController")).isInstanceOf(ReactiveBaseController.class);

        // The new id is read from data.id of the JSON envelope and then used to fetch the book
        // back.
        String id = call(admin.post().uri("/books").bodyValue(Map.of("name", "Emma", "author", "Austen"))).at("/data/id").asText();
        assertThat(call(admin.get().uri("/books/{id}", id)).at("/data/author").asText()).isEqualTo("Austen");

        // no value: the class name in line form plus "s"
        String shelf = call(admin.post().uri("/shelf-items").bodyValue(Map.of("name", "top", "shelf", 3))).at("/data/id").asText();
        // The shelf is sent as the number 3 and read back as an int, so the field keeps its
        // numeric value through the round trip.
        assertThat(call(admin.get().uri("/shelf-items/{id}", shelf)).at("/data/shelf").asInt()).isEqualTo(3);
    }

    @Test
    void viewControllerListsBooksAsBookVo() {
        // This test stores its own book so that the name filter on /books/views has exactly one
        // match to list.
        call(admin.post().uri("/books").bodyValue(Map.of("name", "Persuasion", "author", "Austen J")));
        JsonNode views = call(admin.get().uri("/books/views?name=Persuasion"));
        // The view joins name and author into title, and author itself is absent from the view.
        assertThat(views.at("/data/0/title").asText()).isEqualTo("Persuasion / Austen J");
        assertThat(views.at("/data/0/author").isMissingNode()).isTrue();
        JsonNode page = call(admin.get().uri("/books/views?name=Persuasion&page=0&size=5"));
        // With page and size given, the answer carries a total beside data, and here it counts
        // only the one book stored above.
        assertThat(page.get("total").asLong()).isEqualTo(1);
        assertThat(page.at("/data/0/title").asText()).isEqualTo("Persuasion / Austen J");
    }

    @Test
    void beansDescribePropertiesGroupsValidationsAndMeta() {
        // The path segment is the bean's code, and the description comes back under data.
        JsonNode book = call(admin.get().uri("/beans/books")).get("data");
        assertThat(book.get("code").asText()).isEqualTo("books");
        assertThat(book.at("/meta/icon").asText()).isEqualTo("book");
        JsonNode author = property(book.get("properties"), "author");
        // author is required, and its first validation carries both the required flag and its
        // message text.
        assertThat(author.get("title").asText()).isEqualTo("作者");
        assertThat(author.at("/validations/0/required").asBoolean()).isTrue();
        assertThat(author.at("/validations/0/message").asText()).isEqualTo("作者不可为空");
        // property answers null when no entry has the key, so isNotNull checks that pageRange is
        // listed among the search fields.
        assertThat(property(book.get("search"), "pageRange")).isNotNull();
        // containsExactly also fixes the order of the columns: id comes first, then title.
        assertThat(book.get("columns").findValuesAsText("key")).containsExactly("id", "title");

        // ShelfItem is looked up by its class name, because it has no code value to put in a path.
        JsonNode shelf = call(admin.get().uri("/beans?className=dev.miretec.project.codegen.ShelfItem")).get("data");
        // With no value given, the code is the empty string.
        assertThat(shelf.get("code").asText()).isEmpty();
        assertThat(shelf.get("meta").size()).isEqualTo(1);
        // The groups come in declared order, basic then place, and each property names the group
        // it falls in.
        assertThat(shelf.get("groups").findValuesAsText("code")).containsExactly("basic", "place");
        assertThat(property(shelf.get("properties"), "shelf").get("group").asText()).isEqualTo("basic");
        assertThat(property(shelf.get("properties"), "slot").get("group").asText()).isEqualTo("place");
        // The first validation of shelf is a range from 1 to 20, while the first validation of
        // slot has a minimum of 0.
        JsonNode range = property(shelf.get("properties"), "shelf").at("/validations/0");
        assertThat(range.get("min").asLong()).isEqualTo(1);
        assertThat(range.get("max").asLong()).isEqualTo(20);
        assertThat(property(shelf.get("properties"), "slot").at("/validations/0/min").asLong()).isZero();

        // /beans/list is checked through the text of its data, which must name both the example's
        // Book and the test-only ShelfItem.
        assertThat(call(admin.get().uri("/beans/list")).get("data").toString())
                .contains("dev.miretec.project.domain.Book", "dev.miretec.project.codegen.ShelfItem");
        // An unknown code answers null data, while an unknown class name answers the code 500
        // inside the body.
        assertThat(call(admin.get().uri("/beans/no-such")).get("data").isNull()).isTrue();
        assertThat(call(admin.get().uri("/beans?className=no.such.Type")).get("code").asInt()).isEqualTo(500);
    }

    /**
     * This fixture has one NotNull and two Pattern annotations; the compiler wraps the repeated
     * Patterns in their Pattern.List container.
     */
    static class Patterned {
        @NotNull
        @Pattern(regexp = "a.*")
        @Pattern(regexp = ".*z")
        String code;
    }

    @Test
    void aBatchOfAnnotationsEndedBySynthesizeLetsTheNextMatchThrough() throws NoSuchFieldException {
        // as is given both the annotation type and its container type, so the two Patterns held in
        // Pattern.List are found and synthesized together.
        SimpleBeanPropertyAnnotations annotations = new SimpleBeanPropertyAnnotations(Patterned.class.getDeclaredField("code"));
        assertThat(annotations.as(Pattern.class, Pattern.List.class).synthesize()).hasSize(2);
        // The lookup runs after the Pattern batch was synthesized, yet it still reaches NotNull
        // and answers that single annotation.
        assertThat(annotations.as(NotNull.class).synthesize()).isInstanceOf(NotNull.class);
    }

    @Test
    void aBeanWhoseCodeFailsToCompileIsLoggedAndSkipped(CapturedOutput output) {
        // OutputCaptureExtension is registered on the class, so the output written while start
        // built the app is included here.
        assertThat(output.getAll()).contains("HiddenItemRepository.java编译失败", "HiddenItemController.java编译失败",
                "is not public");
        // The beans whose source failed are absent, while the other generated beans, such as
        // bookController, still exist.
        assertThat(app.context.containsBean("hiddenItemRepository")).isFalse();
        assertThat(app.context.containsBean("hiddenItemController")).isFalse();
        assertThat(app.context.containsBean("bookController")).isTrue();
        // With no controller bean, nothing serves the path, and the request answers 404.
        admin.get().uri("/hidden-items").exchange().expectStatus().isNotFound();
    }

    /**
     * This is a linear scan of an array of objects that compares each object's key text and
     * answers the first match, or null when none matches.
     */
    private static JsonNode property(JsonNode properties, String key) {
        for (JsonNode property : properties) {
            if (key.equals(property.get("key").asText())) {
                return property;
            }
        }
        return null;
    }
}
