package dev.miretec.framework.query;

import dev.miretec.framework.query.spi.adaptor.CriteriaAdaptor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Function;

/**
 * Store-neutral conditions of a query, kept as a tree of groups (brackets) whose members are joined
 * left to right by AND or OR. {@link #build} renders them through a store's CriteriaAdaptor;
 * {@link #mutate} continues adding conditions to the same tree.
 */
public class QueryDefinition {

    /**
     * Domain class that property functions are resolved against.
     */
    protected final Class<?> domainType;

    /**
     * Open groups, innermost first; the last one is the root.
     */
    protected final Deque<List<Node>> groups;

    public QueryDefinition(Class<?> domainType) {
        this.domainType = domainType;
        this.groups = new ArrayDeque<>();
        // The root group is pushed here and never popped, so getFirst and getLast always have a
        // list to work on.
        this.groups.push(new ArrayList<>());
    }

    protected QueryDefinition(QueryDefinition origin) {
        this.domainType = origin.domainType;
        // Shares the origin's deque, not a copy: conditions added through either object go into
        // the same tree, including any bracket still open.
        this.groups = origin.groups;
    }

    /**
     * The criteria of all conditions, or null when there are none.
     */
    public <C> C build(CriteriaAdaptor<C> adaptor) {
        // Rendering starts at the root whatever brackets are still open, so an unclosed bracket is
        // rendered as if it were closed.
        return build(groups.getLast(), adaptor);
    }

    public <T> LambdaQueryChain<T> mutate() {
        return new LambdaQueryChain<>(this);
    }

    /**
     * True when no condition was added (empty groups do not count).
     */
    public boolean isEmpty() {
        return isEmpty(groups.getLast());
    }

    protected void add(boolean or, Function<CriteriaAdaptor<Object>, Object> criteria) {
        // Conditions go into the innermost open group.
        groups.getFirst().add(new Node(or, criteria, null));
    }

    /**
     * Opens a bracket joined to what precedes it by AND or OR.
     */
    protected void open(boolean or) {
        List<Node> group = new ArrayList<>();
        groups.getFirst().add(new Node(or, null, group));
        // Pushed only after being linked into its parent, so later adds go inside the bracket
        // until close.
        groups.push(group);
    }

    /**
     * Closes the innermost open bracket; the root is never closed.
     */
    protected void close() {
        if (groups.size() > 1) {
            groups.pop();
        }
    }

    @SuppressWarnings("unchecked")
    private static <C> C build(List<Node> nodes, CriteriaAdaptor<C> adaptor) {
        C result = null;
        for (Node node : nodes) {
            // Leaf functions are applied only here, so one definition can be rendered through any
            // adaptor.
            C criteria = null == node.group() ? (C) node.criteria().apply((CriteriaAdaptor<Object>) adaptor) : build(node.group(), adaptor);
            if (null != criteria) {
                // A member giving null is skipped, and the first non-null one starts the result,
                // so its or flag is ignored. Joining is strictly left to right: [a, OR b, AND c]
                // gives and(or(a, b), c).
                result = null == result ? criteria : node.or() ? adaptor.or(result, criteria) : adaptor.and(result, criteria);
            }
        }
        return result;
    }

    private static boolean isEmpty(List<Node> nodes) {
        // allMatch is true on an empty list, so a tree holding only empty brackets counts as
        // empty.
        return nodes.stream().allMatch(node -> null != node.group() && isEmpty(node.group()));
    }

    /**
     * A condition, or a bracketed group when group is not null.
     */
    protected record Node(boolean or, Function<CriteriaAdaptor<Object>, Object> criteria, List<Node> group) {
    }
}
