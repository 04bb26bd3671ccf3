package dev.miretec.framework.query;

import dev.miretec.framework.query.spi.adaptor.CriteriaAdaptor;
import dev.miretec.framework.query.support.DomainFunction;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

import org.springframework.util.ObjectUtils;

/**
 * Fluent conditions on a QueryDefinition: {@code and(User::getName).like(name).or(User::getType).eq(type)}.
 * A condition whose value is null or empty (empty text, empty collection or array) is skipped.
 *
 * @param <T> domain type
 */
public class LambdaQueryChain<T> extends QueryDefinition {

    LambdaQueryChain(QueryDefinition origin) {
        super(origin);
    }

    public Condition and(DomainFunction<T, ?> property) {
        // The getter comes from calling the function on a recorder of domainType, so its return
        // type is known and text values can be converted.
        return new Condition(false, Queries.getter(domainType, property));
    }

    public Condition or(DomainFunction<T, ?> property) {
        return new Condition(true, Queries.getter(domainType, property));
    }

    public Condition and(String column) {
        // A column given by name has no type, so its values are passed on without conversion.
        return new Condition(false, column, null);
    }

    public Condition or(String column) {
        return new Condition(true, column, null);
    }

    /**
     * Opens a bracket; its conditions are joined to the preceding ones as one group.
     */
    public LambdaQueryChain<T> begin(boolean or) {
        // Pair with end(); conditions added before the matching end belong to this bracket.
        open(or);
        return this;
    }

    /**
     * Closes the innermost bracket.
     */
    public LambdaQueryChain<T> end() {
        close();
        return this;
    }

    /**
     * The comparison step for one column; each method adds its condition and returns the chain.
     */
    public class Condition {

        private final boolean or;
        private final String column;
        /**
         * Property type, used to convert text values; null when only the column name is known.
         */
        private final Class<?> type;

        Condition(boolean or, Method getter) {
            // If the function called no method on the recorder, getter is null and this throws
            // NullPointerException.
            this(or, Queries.property(getter), getter.getReturnType());
        }

        Condition(boolean or, String column, Class<?> type) {
            this.or = or;
            this.column = column;
            this.type = type;
        }

        public LambdaQueryChain<T> eq(Object value) {
            return when(value, (adaptor, v) -> adaptor.eq(column, v));
        }

        public LambdaQueryChain<T> ne(Object value) {
            return when(value, (adaptor, v) -> adaptor.ne(column, v));
        }

        public LambdaQueryChain<T> gt(Object value) {
            return when(value, (adaptor, v) -> adaptor.gt(column, v));
        }

        public LambdaQueryChain<T> gte(Object value) {
            return when(value, (adaptor, v) -> adaptor.gte(column, v));
        }

        public LambdaQueryChain<T> lt(Object value) {
            return when(value, (adaptor, v) -> adaptor.lt(column, v));
        }

        public LambdaQueryChain<T> lte(Object value) {
            return when(value, (adaptor, v) -> adaptor.lte(column, v));
        }

        /**
         * Matches the keyword anywhere in the value.
         */
        public LambdaQueryChain<T> like(String keyword) {
            return like(keyword, Queries.Direction.ANYWHERE);
        }

        public LambdaQueryChain<T> like(String keyword, Queries.Direction direction) {
            return when(keyword, (adaptor, v) -> adaptor.like(column, (String) v, direction));
        }

        public LambdaQueryChain<T> in(Collection<?> values) {
            return when(values, (adaptor, v) -> adaptor.in(column, (Collection<?>) v));
        }

        public LambdaQueryChain<T> nin(Collection<?> values) {
            return when(values, (adaptor, v) -> adaptor.nin(column, (Collection<?>) v));
        }

        /**
         * items[0] and items[1] are the inclusive bounds.
         */
        public LambdaQueryChain<T> between(List<?> items) {
            return when(items, (adaptor, v) -> adaptor.between(column, (List<?>) v));
        }

        /**
         * The column is a list that must contain the value.
         */
        public LambdaQueryChain<T> has(Object value) {
            return when(value, (adaptor, v) -> adaptor.has(column, v));
        }

        public LambdaQueryChain<T> isNull() {
            // Takes no value, so unlike the value comparisons it is always added.
            add(or, adaptor -> adaptor.isNull(column));
            return LambdaQueryChain.this;
        }

        public LambdaQueryChain<T> notNull() {
            // In Mongo, $ne null matches documents where the field is present and not null.
            add(or, adaptor -> adaptor.ne(column, null));
            return LambdaQueryChain.this;
        }

        private LambdaQueryChain<T> when(Object value, BiFunction<CriteriaAdaptor<Object>, Object, Object> criteria) {
            // Whitespace-only text is not empty, so it still adds a condition; zero and false are
            // kept too.
            if (!ObjectUtils.isEmpty(value)) {
                // Conversion runs now, so malformed date text throws when the condition is
                // declared, not when the query is built.
                Object converted = Queries.convert(type, value);
                add(or, adaptor -> criteria.apply(adaptor, converted));
            }
            return LambdaQueryChain.this;
        }
    }
}
