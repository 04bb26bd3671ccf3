/*
 * Checks how query definitions render for MongoDB without starting an app, using one shared
 * MongoQueryFactory for its adaptor and converter. The first test builds a chain whose every value
 * is null or empty. It expects the definition to count as empty, to build to null, and to leave
 * only the soft-delete filter in the converted query. The second test relies on QueryField markers
 * on a query-object subclass, with OR, bracket start and end, and order, to produce a nested
 * $or/$and criteria document.
 */
package dev.miretec.project;

import dev.miretec.framework.annotations.query.QueryField;
import dev.miretec.framework.domain.base.NameLikeQo;
import dev.miretec.framework.mongodb.query.MongoQueryFactory;
import dev.miretec.framework.query.Query;
import dev.miretec.framework.query.QueryDefinition;
import dev.miretec.project.domain.Book;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import static dev.miretec.framework.annotations.query.QueryField.Logistic.BRACKET_END;
import static dev.miretec.framework.annotations.query.QueryField.Logistic.BRACKET_START;
import static dev.miretec.framework.annotations.query.QueryField.Logistic.OR;
import static org.assertj.core.api.Assertions.assertThat;

/**
 * Rules under the query jobs: empty values add nothing, and QueryField OR and brackets group
 * conditions as declared when rendered for MongoDB.
 */
class QueryRulesTest {

    /**
     * The adaptor passed to build() and the converter that renders a whole Query both come from
     * this one factory.
     */
    final MongoQueryFactory factory = new MongoQueryFactory();

    @Test
    void nullOrEmptyValuesAndEmptyBracketsAddNoCondition() {
        QueryDefinition definition = new QueryDefinition(Book.class);
        // Every condition gets a value that should be skipped: eq(null), like(""), in() of an
        // empty list and between(null). The begin/end bracket wraps only the empty in() condition,
        // so it must vanish too rather than leave an empty group.
        definition.<Book>mutate().and(Book::getAuthor).eq(null).and(Book::getName).like("")
                .begin(true).or(Book::getCategory).in(List.of()).end().and(Book::getPages).between(null);

        assertThat(definition.isEmpty()).isTrue();
        // An empty definition builds to null rather than to an empty criteria object.
        assertThat(definition.build(factory.getAdaptor())).isNull();
        // With no user conditions the converter still adds the delete-not-true filter, so the
        // query object is exactly that one clause.
        assertThat(factory.getConverter().convert(Query.builder().definition(definition).build()).getQueryObject())
                .isEqualTo(Document.parse("{delete: {$ne: true}}"));
    }

    /**
     * Field order and markers decide the grouping. category has no markers and comes first. author
     * starts an OR and opens a bracket. minPages is mapped to the "pages" column as a >= condition
     * and closes the bracket, giving category OR (author AND pages >= 10).
     */
    static class GroupedQo extends NameLikeQo<Book> {
        @QueryField
        String category = "x";
        @QueryField(start = {OR, BRACKET_START}, order = 1)
        String author = "a";
        @QueryField(value = "pages", type = QueryField.Type.GTE, end = BRACKET_END, order = 2)
        Integer minPages = 10;
    }

    @Test
    void queryFieldOrAndBracketsGroupTheirConditions() {
        // The expected criteria trace the markers: the OR before author lifts category and the
        // bracket into one $or. The bracket's two conditions become the inner $and with pages:
        // {$gte: 10}.
        assertThat(new GroupedQo().queryBuilder().build(factory.getAdaptor()).getCriteriaObject())
                .isEqualTo(Document.parse("{$or: [{category: 'x'}, {$and: [{author: 'a'}, {pages: {$gte: 10}}]}]}"));
    }
}
