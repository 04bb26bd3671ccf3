package org.springframework.data.r2dbc.query;

import dev.miretec.framework.r2dbc.query.adaptor.FunctionCriteria;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.data.r2dbc.convert.R2dbcConverter;
import org.springframework.data.r2dbc.dialect.R2dbcDialect;
import org.springframework.data.relational.core.mapping.RelationalPersistentEntity;
import org.springframework.data.relational.core.query.CriteriaDefinition;
import org.springframework.data.relational.core.sql.Condition;
import org.springframework.data.relational.core.sql.Conditions;
import org.springframework.data.relational.core.sql.Expression;
import org.springframework.data.relational.core.sql.SQL;
import org.springframework.data.relational.core.sql.SimpleFunction;
import org.springframework.data.relational.core.sql.SqlIdentifier;
import org.springframework.data.relational.core.sql.Table;
import org.springframework.data.relational.core.sql.render.RenderContext;
import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;
import org.springframework.r2dbc.core.binding.BindMarker;
import org.springframework.r2dbc.core.binding.BindMarkers;
import org.springframework.r2dbc.core.binding.Bindings;
import org.springframework.r2dbc.core.binding.MutableBindings;

/**
 * Update mapper that also renders {@link FunctionCriteria}: the column is wrapped in the function,
 * e.g. {@code JSON_CONTAINS(parent_ids, ?) = 1}, with the values bound as parameters. The criteria
 * chain is unrolled as the standard mapper does; plain conditions are still mapped by it.
 */
public class FullUpdateMapper extends UpdateMapper {

    public FullUpdateMapper(R2dbcDialect dialect, R2dbcConverter converter, RenderContext renderContext) {
        super(dialect, converter);
    }

    @NonNull
    @Override
    public BoundCondition getMappedObject(@NonNull BindMarkers markers, @NonNull CriteriaDefinition criteria,
                                          @NonNull Table table, @Nullable RelationalPersistentEntity<?> entity) {
        if (!hasFunction(criteria)) {
            return super.getMappedObject(markers, criteria, table, entity);
        }
        // Every part takes its markers from the same BindMarkers, so the placeholders keep the SQL order.
        Mapping mapping = new Mapping(markers, table, entity);
        Condition condition = mapping.unroll(criteria);
        if (condition == null) {
            throw new IllegalStateException("Cannot map empty Criteria");
        }
        return new BoundCondition(mapping.bindings, condition);
    }

    private static boolean hasFunction(@Nullable CriteriaDefinition criteria) {
        for (CriteriaDefinition current = criteria; current != null; current = current.getPrevious()) {
            if (current instanceof FunctionCriteria || current.getGroup().stream().anyMatch(FullUpdateMapper::hasFunction)) {
                return true;
            }
        }
        return false;
    }

    private class Mapping {
        private final BindMarkers markers;
        private final Table table;
        private final RelationalPersistentEntity<?> entity;
        private Bindings bindings = Bindings.empty();

        private Mapping(BindMarkers markers, Table table, RelationalPersistentEntity<?> entity) {
            this.markers = markers;
            this.table = table;
            this.entity = entity;
        }

        @Nullable
        private Condition unroll(CriteriaDefinition criteria) {
            // The chain links backwards, so it is walked to its start and then mapped forwards.
            Map<CriteriaDefinition, CriteriaDefinition> forward = new IdentityHashMap<>();
            CriteriaDefinition current = criteria;
            while (current.hasPrevious()) {
                forward.put(current.getPrevious(), current);
                current = current.getPrevious();
            }
            Condition mapped = getCondition(current);
            while (forward.containsKey(current)) {
                current = forward.get(current);
                Condition condition = getCondition(current);
                if (condition != null) {
                    mapped = combine(mapped, current.getCombinator(), condition);
                }
            }
            return mapped;
        }

        @Nullable
        private Condition getCondition(CriteriaDefinition criteria) {
            if (criteria.isEmpty()) {
                return null;
            }
            if (criteria.isGroup()) {
                Condition mapped = null;
                for (CriteriaDefinition criterion : criteria.getGroup()) {
                    Condition condition = criterion.isEmpty() ? null : unroll(criterion);
                    if (condition != null) {
                        mapped = combine(mapped, criteria.getCombinator(), condition);
                    }
                }
                return mapped == null ? null : Conditions.nest(mapped);
            }
            if (criteria instanceof FunctionCriteria function) {
                return mapFunction(function);
            }
            // A single condition, cut off from its chain, is left to the standard mapper.
            BoundCondition bound = FullUpdateMapper.super.getMappedObject(markers, new Detached(criteria), table, entity);
            bindings = bindings.and(bound.getBindings());
            return bound.getCondition();
        }

        private Condition mapFunction(FunctionCriteria criteria) {
            Field field = createPropertyField(entity, criteria.getColumn(), getMappingContext());
            List<Expression> arguments = new ArrayList<>();
            arguments.add(table.column(field.getMappedColumnName()));
            MutableBindings values = new MutableBindings(markers);
            for (Object value : criteria.getValues()) {
                BindMarker marker = values.nextMarker();
                values.bind(marker, value);
                arguments.add(SQL.bindMarker(marker.getPlaceholder()));
            }
            bindings = bindings.and(values);
            return Conditions.isEqual(SimpleFunction.create(criteria.getFunctionName(), arguments), SQL.literalOf(1));
        }

        private Condition combine(@Nullable Condition current, CriteriaDefinition.Combinator combinator, Condition next) {
            if (current == null) {
                return next;
            }
            return switch (combinator) {
                case INITIAL -> current.and(Conditions.nest(next));
                case AND -> current.and(next);
                case OR -> current.or(next);
            };
        }
    }

    /**
     * One condition without its previous link.
     */
    private record Detached(CriteriaDefinition criteria) implements CriteriaDefinition {

        @Override
        public boolean isGroup() {
            return criteria.isGroup();
        }

        @NonNull
        @Override
        public List<CriteriaDefinition> getGroup() {
            return criteria.getGroup();
        }

        @Override
        public SqlIdentifier getColumn() {
            return criteria.getColumn();
        }

        @Override
        public Comparator getComparator() {
            return criteria.getComparator();
        }

        @Override
        public Object getValue() {
            return criteria.getValue();
        }

        @Override
        public boolean isIgnoreCase() {
            return criteria.isIgnoreCase();
        }

        @Override
        public CriteriaDefinition getPrevious() {
            return null;
        }

        @Override
        public boolean hasPrevious() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return criteria.isEmpty();
        }

        @NonNull
        @Override
        public Combinator getCombinator() {
            return Combinator.INITIAL;
        }
    }
}
