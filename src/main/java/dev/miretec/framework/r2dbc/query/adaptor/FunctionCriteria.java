/*
 * Expresses a condition that applies a SQL function to a column, so far JSON_CONTAINS, as a Spring
 * CriteriaDefinition so it can take part in Criteria chains. Callers start with where(column) and
 * pick the function on the returned step. They can then chain more conditions with and(column) or
 * or(column), and each new criteria points back to the one before it.
 */
package dev.miretec.framework.r2dbc.query.adaptor;

import dev.miretec.framework.utils.JacksonUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.data.relational.core.query.Criteria;
import org.springframework.data.relational.core.query.CriteriaDefinition;
import org.springframework.data.relational.core.sql.SqlIdentifier;
import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;

public class FunctionCriteria implements CriteriaDefinition {
    /**
     * The previous criteria.
     */
    private final CriteriaDefinition previous;

    /**
     * The logical connective {@link Combinator}.
     */
    private final CriteriaDefinition.Combinator combinator;

    /**
     * The column  name.
     */
    private final SqlIdentifier column;

    private final String functionName;

    /**
     * The comparison value.
     */
    private final List<Object> values;

    private FunctionCriteria(SqlIdentifier column, String functionName, Object... values) {
        this(null, null, column, functionName, values);
    }

    private FunctionCriteria(@Nullable CriteriaDefinition previous, @Nullable CriteriaDefinition.Combinator combinator, SqlIdentifier column, String functionName, Object... values) {
        this.previous = previous;
        this.combinator = combinator;
        this.column = column;
        this.functionName = functionName;
        // Arrays.asList wraps the varargs array, so the list has a fixed size: elements can be
        // replaced, but adding or removing throws.
        this.values = Arrays.asList(values);
    }

    public static FunctionStep where(String column) {
        return new DefaultFunctionStep(column);
    }

    @Override
    public boolean isGroup() {
        return false;
    }

    @Override
    @NonNull
    public List<CriteriaDefinition> getGroup() {
        return Collections.emptyList();
    }

    @Override
    public CriteriaDefinition.Comparator getComparator() {
        return CriteriaDefinition.Comparator.INITIAL;
    }

    @Override
    public Object getValue() {
        // Returns the whole argument list rather than a single value, so a consumer must read it
        // as a List.
        return values;
    }

    @Override
    public boolean isIgnoreCase() {
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return null != previous;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Create new {@link Criteria} using {@code AND} as combinator.
     *
     * @return new {@link Criteria}.
     */
    public Criteria and() {
        // Wraps this definition in an otherwise empty Criteria so it can be used where a Spring
        // Criteria is expected; the adaptor's has and hasId rely on this.
        return Criteria.empty().and(this);
    }

    /**
     * Create new {@link Criteria} using {@code OR} as combinator.
     *
     * @return new {@link Criteria}.
     */
    public Criteria or() {
        return Criteria.empty().or(this);
    }

    /**
     * Start a new function step combined with this criteria using {@code AND}.
     *
     * @param column the column name
     * @return the next {@link FunctionStep}
     */
    public FunctionStep and(String column) {
        // The new step keeps this criteria as its previous and AND as its combinator, building a
        // chain that is walked back through getPrevious.
        return new DefaultFunctionStep(column, this, CriteriaDefinition.Combinator.AND);
    }

    /**
     * Start a new function step combined with this criteria using {@code OR}.
     *
     * @param column the column name
     * @return the next {@link FunctionStep}
     */
    public FunctionStep or(String column) {
        return new DefaultFunctionStep(column, this, CriteriaDefinition.Combinator.OR);
    }

    // --------------Getter methods---- ---------------------------------------
    @Override
    public CriteriaDefinition getPrevious() {
        return previous;
    }

    @Override
    public CriteriaDefinition.Combinator getCombinator() {
        return combinator;
    }

    @Override
    public SqlIdentifier getColumn() {
        return column;
    }

    public String getFunctionName() {
        return functionName;
    }

    public List<Object> getValues() {
        return values;
    }

    public interface FunctionStep {
        FunctionCriteria jsonContains(Object value);
    }

    /**
     * Holds the column, previous criteria and combinator until a function is chosen, then builds
     * the FunctionCriteria from them.
     */
    private static class DefaultFunctionStep implements FunctionStep {
        private final CriteriaDefinition previous;
        private final SqlIdentifier column;
        private final CriteriaDefinition.Combinator combinator;

        private DefaultFunctionStep(String column) {
            // A fresh chain starts from an empty Criteria rather than null, so hasPrevious is true
            // even for the first condition, whose combinator is INITIAL.
            this(column, Criteria.empty(), CriteriaDefinition.Combinator.INITIAL);
        }

        private DefaultFunctionStep(String column, CriteriaDefinition previous, CriteriaDefinition.Combinator combinator) {
            // The name is always treated as a quoted identifier, unlike Criteria.where, which
            // takes it unquoted.
            this.column = SqlIdentifier.quoted(column);
            this.previous = previous;
            this.combinator = combinator;
        }

        @Override
        public FunctionCriteria jsonContains(Object value) {
            // The value is passed as JSON text from JacksonUtil. If that gives no result,
            // String.valueOf is used instead, and the text becomes the single function argument.
            return create(column, "JSON_CONTAINS", JacksonUtil.toJson(value).orElse(String.valueOf(value)));
        }

        private FunctionCriteria create(SqlIdentifier column, String functionName, Object... values) {
            return new FunctionCriteria(previous, combinator, column, functionName, values);
        }
    }
}
