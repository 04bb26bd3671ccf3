package dev.miretec.framework.mongodb.query.adaptor;

import dev.miretec.framework.mongodb.utils.CriteriaUtils;
import dev.miretec.framework.query.Queries;
import dev.miretec.framework.query.spi.adaptor.CriteriaAdaptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.query.Criteria;

public class MongoCriteriaAdaptor implements CriteriaAdaptor<Criteria> {

    @Override
    public boolean isEmpty(Criteria criteria) {

        return CriteriaUtils.isEmpty(criteria);
    }

    @Override
    public Criteria empty() {

        return new Criteria();
    }

    /**
     * Wraps both in a new criteria, so neither argument is changed and any number can be chained.
     */
    @Override
    public Criteria and(Criteria first, Criteria other) {

        return new Criteria().andOperator(first, other);
    }

    @Override
    public Criteria or(Criteria first, Criteria other) {

        return new Criteria().orOperator(first, other);
    }

    @Override
    public Criteria eq(String column, Object value) {

        return Criteria.where(column).is(value);
    }

    /**
     * Matches a DBRef by its $id; value must be a valid 24-hex-digit ObjectId string, otherwise
     * ObjectId throws IllegalArgumentException.
     */
    @Override
    public Criteria hasId(String column, Object value) {

        return Criteria.where(column + ".$id").is(new ObjectId(String.valueOf(value)));
    }

    @Override
    public Criteria has(String column, Object value) {

        return Criteria.where(column).is(value);
    }

    @Override
    public Criteria ne(String column, Object value) {

        return Criteria.where(column).ne(value);
    }

    /**
     * Inclusive range on both ends; items needs at least two elements, with lower bound first, or
     * get throws.
     */
    @Override
    public Criteria between(String column, List<?> items) {

        return Criteria.where(column).gte(items.get(0)).lte(items.get(1));
    }

    /**
     * The keyword is quoted, so its regex metacharacters match only themselves. LEFT anchors at
     * the start ("abc" becomes "^abc"), RIGHT at the end ("abc$"); any other direction matches
     * anywhere.
     */
    @Override
    public Criteria like(String column, String keyword, Queries.Direction direction) {

        keyword = Pattern.quote(keyword);
        if (direction == Queries.Direction.LEFT) keyword = "^" + keyword;
        else if (direction == Queries.Direction.RIGHT) keyword = keyword + "$";

        return Criteria.where(column).regex(keyword);
    }

    @Override
    public Criteria isNull(String column) {

        return Criteria.where(column).isNull();
    }

    @Override
    public Criteria lt(String column, Object value) {

        return Criteria.where(column).lt(value);
    }

    @Override
    public Criteria lte(String column, Object value) {

        return Criteria.where(column).lte(value);
    }

    @Override
    public Criteria gt(String column, Object value) {

        return Criteria.where(column).gt(value);
    }

    @Override
    public Criteria gte(String column, Object value) {

        return Criteria.where(column).gte(value);
    }

    /**
     * References (@DocumentReference) are stored as ObjectId while queries carry their ids as
     * text, so a 24-hex string also matches as ObjectId; a plain string field still matches the
     * text.
     */
    @Override
    public Criteria in(String column, Collection<?> values) {

        return Criteria.where(column).in(withObjectIds(values));
    }

    /**
     * Varargs overload; a single Collection argument should use the Collection overload, or it is
     * matched as one element.
     */
    @Override
    public Criteria in(String column, Object... values) {

        return Criteria.where(column).in(values);
    }

    @Override
    public Criteria nin(String column, Object... values) {

        return Criteria.where(column).nin(values);
    }

    @Override
    public Criteria nin(String column, Collection<?> values) {

        return Criteria.where(column).nin(withObjectIds(values));
    }

    private static List<Object> withObjectIds(Collection<?> values) {

        List<Object> all = new ArrayList<>(values);
        values.stream().filter(value -> value instanceof String text && ObjectId.isValid(text))
                .forEach(value -> all.add(new ObjectId((String) value)));
        return all;
    }
}
