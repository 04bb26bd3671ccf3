package dev.miretec.framework.domain.base;

import dev.miretec.framework.annotations.query.QueryField;
import dev.miretec.framework.query.LambdaQueryChain;
import dev.miretec.framework.query.Queries;
import dev.miretec.framework.query.Query;
import dev.miretec.framework.query.QueryDefinition;
import dev.miretec.framework.query.spi.QueryFactories;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.ResolvableType;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.repository.core.EntityInformation;
import org.springframework.util.ObjectUtils;
import org.springframework.util.ReflectionUtils;

/**
 * The default query object: matches name anywhere, plus one condition per non-empty field marked
 * with {@link QueryField}. Subclasses add their own conditions by overriding {@link #queryBuilder()}
 * and continuing {@code super.queryBuilder().mutate()}.
 *
 * @param <T> Po type
 */
@Getter
@Setter
public class NameLikeQo<T> implements Qo<T> {

    private String name;

    /**
     * Null means no paging; list then returns every match.
     */
    private Pageable pageable;

    private IUser user;

    private List<T> result;

    private List<String> fields;

    private boolean fetchRef;

    public QueryDefinition queryBuilder() {
        // The name condition always comes first; each QueryField condition follows it.
        LambdaQueryChain<T> chain = new QueryDefinition(pojoType()).<T>mutate().and("name").like(name);
        List<Field> queryFields = new ArrayList<>();
        // doWithFields also walks superclasses, so QueryField fields inherited from a parent Qo
        // count.
        ReflectionUtils.doWithFields(getClass(), queryFields::add, field -> field.isAnnotationPresent(QueryField.class));
        // List.sort is stable, so fields with equal order keep the order doWithFields found them
        // in.
        queryFields.sort(Comparator.comparingInt(field -> field.getAnnotation(QueryField.class).order()));
        for (Field field : queryFields) {
            // Needed to read private fields.
            ReflectionUtils.makeAccessible(field);
            // The column is the first non-blank of value, name and the field name; e.g. name
            // "dept_id" on field deptId gives dept_id.
            QueryField query = field.getAnnotation(QueryField.class);
            where(chain, query, StringUtils.firstNonBlank(query.value(), query.name(), field.getName()), ReflectionUtils.getField(field, this));
        }
        return chain;
    }

    /**
     * Adds the condition of one QueryField: its start brackets (opened even when the value is
     * empty, so brackets stay balanced), the condition itself, then its end brackets.
     */
    private void where(LambdaQueryChain<T> chain, QueryField query, String column, Object value) {
        // OR in start joins this condition with or; if a bracket opens, the or applies to the
        // bracket instead.
        boolean or = ArrayUtils.contains(query.start(), QueryField.Logistic.OR);
        for (QueryField.Logistic logistic : query.start()) {
            if (logistic == QueryField.Logistic.BRACKET_START) {
                chain.begin(or);
                // The first condition inside a new bracket joins with and.
                or = false;
            }
        }
        LambdaQueryChain<T>.Condition condition = or ? chain.or(column) : chain.and(column);
        // Null stays null, a collection is used as it is, any other value becomes a one-item list,
        // e.g. "a" gives ["a"].
        Collection<?> values = null == value || value instanceof Collection<?> ? (Collection<?>) value : Collections.singletonList(value);
        // Null stays null rather than becoming "null".
        String text = Objects.toString(value, null);
        switch (query.type()) {
            case EQ -> condition.eq(value);
            case NE -> condition.ne(value);
            case GT -> condition.gt(value);
            case GTE -> condition.gte(value);
            case LT -> condition.lt(value);
            case LTE -> condition.lte(value);
            case LIKE -> condition.like(text);
            case LIKE_LEFT -> condition.like(text, Queries.Direction.LEFT);
            case LIKE_RIGHT -> condition.like(text, Queries.Direction.RIGHT);
            case IN -> condition.in(values);
            case NIN -> condition.nin(values);
            // The value is cast directly, so a value that is not a List throws ClassCastException.
            case BETWEEN -> condition.between((List<?>) value);
            // The value is converted to LocalDateTime before comparing.
            case DATE_GTE -> condition.gte(Queries.convert(LocalDateTime.class, value));
            case DATE_LTE -> condition.lte(Queries.convert(LocalDateTime.class, value));
            // a non-empty field value switches these on
            case NOT_NULL -> {
                // ObjectUtils.isEmpty treats only null and empty strings, arrays, collections and
                // maps as empty, so any other value, Boolean false included, adds the condition.
                if (!ObjectUtils.isEmpty(value)) condition.notNull();
            }
            case IS_NULL -> {
                if (!ObjectUtils.isEmpty(value)) condition.isNull();
            }
        }
        // Each BRACKET_END closes one bracket opened by this or an earlier field.
        for (QueryField.Logistic logistic : query.end()) {
            if (logistic == QueryField.Logistic.BRACKET_END) {
                chain.end();
            }
        }
    }

    /**
     * Converts through the registered QueryFactory that supports the entity; empty when none does.
     * The sort of {@link #sorts()} is part of the query; paging is applied by the caller.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <C> Optional<C> getQuery(EntityInformation<T, String> entityInformation) {
        return QueryFactories.find(entityInformation).map(factory -> (C) factory.getConverter().convert(Query.builder()
                .sort(sorts()).fields(getFields()).example(getExample()).definition(queryBuilder()).build()));
    }

    @Override
    public Example<T> getExample() {
        // No example is given, so conversion uses only the query definition.
        return null;
    }

    /**
     * The type argument given by the subclass (UserQo gives User); null for a raw NameLikeQo.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Class<T> pojoType() {
        return (Class<T>) ResolvableType.forClass(getClass()).as(NameLikeQo.class).resolveGeneric(0);
    }

    @Override
    public Sort sorts() {
        // Unsorted unless a subclass overrides it.
        return Sort.unsorted();
    }

    /**
     * True when no condition applies, i.e. the query would match everything.
     */
    @Override
    public boolean isEmpty() {
        // Rebuilds the whole query, reflection included, on every call.
        return queryBuilder().isEmpty();
    }
}
