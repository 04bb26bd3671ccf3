/*
 * Extends Spring Data R2DBC's UpdateMapper so that chains containing FunctionCriteria, or a
 * condition on a many-to-many property, get their own mapping pass. All other chains go straight
 * to the inherited mapping. getMappedObject asks needsOwnMapping; if it says yes, a fresh Mapping
 * walks the chain from its first link, builds one Condition and gathers Bindings. Every marker in
 * a pass comes from the single BindMarkers given, so the bindings stay in placeholder order. Plain
 * links are detached from their chain and mapped one at a time by the superclass.
 */
package org.springframework.data.r2dbc.query;

import dev.miretec.framework.context.SpringContext;
import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.r2dbc.metadata.R2dbcMetadataManager;
import dev.miretec.framework.r2dbc.metadata.reference.R2dbcRelation;
import dev.miretec.framework.r2dbc.query.adaptor.FunctionCriteria;

import java.util.ArrayList;
import java.util.Collection;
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
import org.springframework.data.relational.core.sql.Select;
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
import org.springframework.util.function.SingletonSupplier;

/**
 * Update mapper that also renders {@link FunctionCriteria}: the column is wrapped in the function,
 * e.g. {@code JSON_CONTAINS(parent_ids, ?) = 1}, with the values bound as parameters, and conditions
 * on a many-to-many property, which select the rows that its relation table links to the given ids.
 * The criteria chain is unrolled as the standard mapper does; plain conditions are still mapped by it.
 */
public class FullUpdateMapper extends UpdateMapper {

    /**
     * Looked up on first use, as the query converter looks up the mapping context.
     */
    private final SingletonSupplier<R2dbcMetadataManager> metadataManager =
            SingletonSupplier.of(() -> SpringContext.getBean(R2dbcMetadataManager.class));

    public FullUpdateMapper(R2dbcDialect dialect, R2dbcConverter converter, RenderContext renderContext) {
        super(dialect, converter);
    }

    @NonNull
    @Override
    public BoundCondition getMappedObject(@NonNull BindMarkers markers, @NonNull CriteriaDefinition criteria,
                                          @NonNull Table table, @Nullable RelationalPersistentEntity<?> entity) {
        // A chain with neither kind of link keeps the standard mapping unchanged.
        if (!needsOwnMapping(criteria, entity)) {
            return super.getMappedObject(markers, criteria, table, entity);
        }
        // Every part takes its markers from the same BindMarkers, so the placeholders keep the SQL order.
        Mapping mapping = new Mapping(markers, table, entity);
        // unroll gives null only when every link is empty; that case is refused here instead of
        // rendering an empty condition.
        Condition condition = mapping.unroll(criteria);
        if (condition == null) {
            throw new IllegalStateException("Cannot map empty Criteria");
        }
        // The bindings gathered from every link, in the order their markers were drawn.
        return new BoundCondition(mapping.bindings, condition);
    }

    private boolean needsOwnMapping(@Nullable CriteriaDefinition criteria, @Nullable RelationalPersistentEntity<?> entity) {
        // Walks back through the previous links and recurses into group members. One match
        // anywhere sends the whole chain, plain links included, through Mapping.
        for (CriteriaDefinition current = criteria; current != null; current = current.getPrevious()) {
            if (current instanceof FunctionCriteria || null != relation(current, entity)
                    || current.getGroup().stream().anyMatch(criterion -> needsOwnMapping(criterion, entity))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The many-to-many link recorded in the entity's table metadata for the condition's column; null
     * for any other column.
     */
    @Nullable
    private R2dbcRelation relation(CriteriaDefinition criteria, @Nullable RelationalPersistentEntity<?> entity) {
        // No entity, no column (as for a group) or a type that is not a Domain means no relation,
        // since metadata is looked up by Domain subclass.
        if (null == entity || null == criteria.getColumn() || !Domain.class.isAssignableFrom(entity.getType())) {
            return null;
        }
        // Matches the relation's accessor name against the column reference as written in the
        // criteria; the first match wins.
        return metadataManager.obtain().getMetadata(entity.getType().asSubclass(Domain.class)).getRelations().stream()
                .filter(relation -> relation.getAccessor().getName().equals(criteria.getColumn().getReference()))
                .findFirst().orElse(null);
    }

    /**
     * State of one mapping pass. It is created per getMappedObject call, so its bindings field is
     * never shared between queries.
     */
    private class Mapping {
        private final BindMarkers markers;
        private final Table table;
        private final RelationalPersistentEntity<?> entity;
        /**
         * Replaced, not mutated: each mapped link appends its bindings with and.
         */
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
            // Records each link's successor. For c whose previous is b, and b whose previous is a,
            // this gives {a→b, b→c} and stops at a. The map is identity-keyed, so links that
            // compare equal by value still get separate entries.
            while (current.hasPrevious()) {
                forward.put(current.getPrevious(), current);
                current = current.getPrevious();
            }
            // The first link carries no combinator of its own to use; combine accepts a null start
            // if it is empty.
            Condition mapped = getCondition(current);
            while (forward.containsKey(current)) {
                current = forward.get(current);
                Condition condition = getCondition(current);
                // Empty links are skipped, so a chain a AND empty OR c yields a OR c.
                if (condition != null) {
                    mapped = combine(mapped, current.getCombinator(), condition);
                }
            }
            return mapped;
        }

        @Nullable
        private Condition getCondition(CriteriaDefinition criteria) {
            // Empty links produce no condition; callers skip the null.
            if (criteria.isEmpty()) {
                return null;
            }
            if (criteria.isGroup()) {
                Condition mapped = null;
                for (CriteriaDefinition criterion : criteria.getGroup()) {
                    // Each member may be the tail of its own chain, so it is unrolled rather than
                    // mapped alone.
                    Condition condition = criterion.isEmpty() ? null : unroll(criterion);
                    if (condition != null) {
                        mapped = combine(mapped, criteria.getCombinator(), condition);
                    }
                }
                // Nesting keeps the group as one parenthesised term inside the outer chain.
                return mapped == null ? null : Conditions.nest(mapped);
            }
            // Checked before relations, so a function on a relation column is rendered as a
            // function.
            if (criteria instanceof FunctionCriteria function) {
                return mapFunction(function);
            }
            R2dbcRelation relation = relation(criteria, entity);
            if (null != relation) {
                return mapRelation(relation, criteria.getValue());
            }
            // A single condition, cut off from its chain, is left to the standard mapper.
            BoundCondition bound = FullUpdateMapper.super.getMappedObject(markers, new Detached(criteria), table, entity);
            // Appended after earlier links' bindings, matching where this condition sits in the
            // SQL.
            bindings = bindings.and(bound.getBindings());
            return bound.getCondition();
        }

        private Condition mapFunction(FunctionCriteria criteria) {
            // Resolves the property name to its mapped column through the mapping context.
            Field field = createPropertyField(entity, criteria.getColumn(), getMappingContext());
            List<Expression> arguments = new ArrayList<>();
            arguments.add(table.column(field.getMappedColumnName()));
            arguments.addAll(bind(criteria.getValues()));
            // The column comes first and then one marker per value, so two values render as f(col,
            // ?, ?) = 1.
            return Conditions.isEqual(SimpleFunction.create(criteria.getFunctionName(), arguments), SQL.literalOf(1));
        }

        /**
         * E.g. {@code id IN (SELECT user_id FROM t_user_department WHERE department_id IN (?))}; the
         * value is one id or a collection of ids.
         */
        private Condition mapRelation(R2dbcRelation relation, Object value) {
            Table links = Table.create(relation.getTableName());
            Select linked = Select.builder().select(links.column(relation.getField())).from(links)
                    .where(Conditions.in(links.column(relation.getForeignField()),
                            bind(value instanceof Collection<?> ids ? ids : List.of(value)))).build();
            // Compares the entity's id column with the ids the relation table returns.
            return Conditions.in(table.column(entity.getRequiredIdProperty().getColumnName()), linked);
        }

        /**
         * Binds each value as a parameter and returns their markers, in order.
         */
        private List<Expression> bind(Collection<?> values) {
            List<Expression> expressions = new ArrayList<>();
            // Draws from the pass's shared BindMarkers, so marker numbering continues from earlier
            // links.
            MutableBindings bound = new MutableBindings(markers);
            for (Object value : values) {
                BindMarker marker = bound.nextMarker();
                bound.bind(marker, value);
                expressions.add(SQL.bindMarker(marker.getPlaceholder()));
            }
            // Merged into the pass's bindings as soon as the markers are drawn, keeping binding
            // order equal to SQL order.
            bindings = bindings.and(bound);
            return expressions;
        }

        private Condition combine(@Nullable Condition current, CriteriaDefinition.Combinator combinator, Condition next) {
            // The first non-null condition starts the expression.
            if (current == null) {
                return next;
            }
            return switch (combinator) {
                // A later link marked INITIAL is joined with AND inside parentheses.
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
            // No previous link, so the superclass maps only this one condition.
            return null;
        }

        @Override
        public boolean hasPrevious() {
            // Kept consistent with getPrevious so nothing walks past this link.
            return false;
        }

        @Override
        public boolean isEmpty() {
            return criteria.isEmpty();
        }

        @NonNull
        @Override
        public Combinator getCombinator() {
            // It stands alone as the start of a one-link chain.
            return Combinator.INITIAL;
        }
    }
}
