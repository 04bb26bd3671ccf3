/*
 * Maps the framework's query operators onto Spring Data Relational Criteria, one builder call per
 * operator, passing column names through unchanged. Combining, emptiness and the empty criteria
 * are handled by Criteria itself. hasId and has both become a JSON_CONTAINS function criteria, and
 * like escapes the keyword and adds wildcards before building the condition.
 */
package dev.miretec.framework.r2dbc.query.adaptor;

import dev.miretec.framework.query.Queries;
import dev.miretec.framework.query.spi.adaptor.CriteriaAdaptor;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.relational.core.query.Criteria;

/**
 * 框架Criteria&R2dbc Criteria通用转换
 */
public class R2dbcCriteriaAdaptor implements CriteriaAdaptor<Criteria> {

    @Override
    public boolean isEmpty(Criteria criteria) {
        return criteria.isEmpty();
    }

    @Override
    public Criteria empty() {
        return Criteria.empty();
    }

    @Override
    public Criteria and(Criteria first, Criteria other) {
        return first.and(other);
    }

    @Override
    public Criteria or(Criteria first, Criteria other) {
        return first.or(other);
    }

    @Override
    public Criteria eq(String column, Object value) {
        return Criteria.where(column).is(value);
    }

    @Override
    public Criteria hasId(String column, Object value) {
        // Matches rows whose JSON column contains the value's JSON text; built the same way as
        // has.
        return FunctionCriteria.where(column).jsonContains(value).and();
    }

    @Override
    public Criteria has(String column, Object value) {
        return FunctionCriteria.where(column).jsonContains(value).and();
    }

    @Override
    public Criteria ne(String column, Object value) {
        return Criteria.where(column).not(value);
    }

    @Override
    public Criteria between(String column, List<?> items) {
        // Uses the first two items as the lower and upper bounds and ignores any others, while
        // fewer than two items throws IndexOutOfBoundsException. For example, [1, 10] gives column
        // between 1 and 10.
        return Criteria.where(column).between(items.get(0), items.get(1));
    }

    @Override
    public Criteria like(String column, String keyword, final Queries.Direction direction) {
        // LEFT anchors the keyword at the start ("abc%") and RIGHT anchors it at the end ("%abc").
        // Anything else, including null, matches anywhere ("%abc%"). Wildcards already inside the
        // keyword are escaped, so they match only themselves.
        keyword = keyword.replaceAll("[\\\\%_]", "\\\\$0");
        // For example, 5%_off becomes 5\%\_off after escaping, and the default direction then
        // gives %5\%\_off%. The keyword must not be null, since replaceAll is called on it.
        if (direction == Queries.Direction.LEFT) {
            keyword += "%";
        } else if (direction == Queries.Direction.RIGHT) {
            keyword = "%" + keyword;
        } else {
            // StringUtils.wrap leaves an empty string unchanged, so an empty keyword stays empty
            // here, while LEFT and RIGHT turn it into %.
            keyword = StringUtils.wrap(keyword, "%");
        }
        return Criteria.where(column).like(keyword);
    }

    @Override
    public Criteria isNull(String column) {
        return Criteria.where(column).isNull();
    }

    @Override
    public Criteria lt(String column, Object value) {
        return Criteria.where(column).lessThan(value);
    }

    @Override
    public Criteria lte(String column, Object value) {
        return Criteria.where(column).lessThanOrEquals(value);
    }

    @Override
    public Criteria gt(String column, Object value) {
        return Criteria.where(column).greaterThan(value);
    }

    @Override
    public Criteria gte(String column, Object value) {
        return Criteria.where(column).greaterThanOrEquals(value);
    }

    @Override
    public Criteria in(String column, Collection<?> values) {
        return Criteria.where(column).in(values);
    }

    @Override
    public Criteria in(String column, Object... values) {
        // Arrays and separately listed values come here, while a single Collection argument
        // resolves to the overload above.
        return Criteria.where(column).in(values);
    }

    @Override
    public Criteria nin(String column, Object... values) {
        return Criteria.where(column).notIn(values);
    }

    @Override
    public Criteria nin(String column, Collection<?> values) {
        return Criteria.where(column).notIn(values);
    }
}
