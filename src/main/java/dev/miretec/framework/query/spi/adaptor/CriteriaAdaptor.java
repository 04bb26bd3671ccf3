package dev.miretec.framework.query.spi.adaptor;

import dev.miretec.framework.query.Queries;

import java.util.Collection;
import java.util.List;

/**
 * Turns the store-neutral conditions of a QueryDefinition into one store's criteria type C.
 *
 * @param <C> criteria type of the store
 */
public interface CriteriaAdaptor<C> {

    boolean isEmpty(C criteria);

    C empty();

    /**
     * QueryDefinition.build calls and and or only with two non-null criteria, passing the result
     * so far first, which keeps the left-to-right order.
     */
    C and(C first, C other);

    C or(C first, C other);

    C eq(String column, Object value);

    /**
     * The column holds references; matches those whose id is value.
     */
    C hasId(String column, Object value);

    /**
     * The column holds a list; matches those that contain value.
     */
    C has(String column, Object value);

    C ne(String column, Object value);

    /**
     * Inclusive range: items[0] is the lower, items[1] the upper bound.
     */
    C between(String column, List<?> items);

    C like(String column, String keyword, Queries.Direction direction);

    C isNull(String column);

    C lt(String column, Object value);

    C lte(String column, Object value);

    C gt(String column, Object value);

    C gte(String column, Object value);

    C in(String column, Collection<?> values);

    C in(String column, Object... values);

    C nin(String column, Object... values);

    C nin(String column, Collection<?> values);
}
