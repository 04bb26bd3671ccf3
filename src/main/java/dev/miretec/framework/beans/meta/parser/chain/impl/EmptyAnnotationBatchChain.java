/*
 * Represents a batch match that did not happen or was filtered away. map, filter, then and exists
 * do nothing and return this same object, so a fluent sequence goes on without null checks. The
 * parent's flag decides whether empty(...) runs its fallback.
 */
package dev.miretec.framework.beans.meta.parser.chain.impl;

import dev.miretec.framework.beans.meta.parser.BeanPropertyAnnotations;
import dev.miretec.framework.beans.meta.parser.chain.BeanPropertyAnnotationBatchChain;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.springframework.data.util.CastUtils;

public class EmptyAnnotationBatchChain<A extends Annotation, T> extends BasicAnnotationChainSupport implements BeanPropertyAnnotationBatchChain<A, T> {

    public EmptyAnnotationBatchChain(BeanPropertyAnnotations parent) {
        super(parent);
    }

    @Override
    public <R> BeanPropertyAnnotationBatchChain<A, R> map(Function<T, R> mapper) {
        // The unchecked cast holds because no element of type T or R is ever stored.
        return CastUtils.cast(this);
    }

    @Override
    public BeanPropertyAnnotationBatchChain<A, T> filter(Predicate<T> filter) {
        return this;
    }

    @Override
    public BeanPropertyAnnotationBatchChain<A, T> filter(Supplier<Boolean> filter) {
        return this;
    }

    @Override
    public BeanPropertyAnnotationBatchChain<A, T> then(Consumer<List<T>> consumer) {
        return this;
    }

    @Override
    public BeanPropertyAnnotationBatchChain<A, T> exists(Runnable handler) {
        return this;
    }

    @Override
    public BeanPropertyAnnotationBatchChain<A, T> empty(Runnable fallback) {
        // For example, when as(X) hits and an or()-joined as(Y) misses, the flag is still true, so
        // Y's fallback is skipped.
        if (!parent.last()) {
            fallback.run();
        }
        return this;
    }

    @Override
    public List<A> synthesize() {
        // Clearing the flag matches the live batch chain, so synthesize ends the chain whether or
        // not anything matched.
        this.parent.last(false);
        return Collections.emptyList();
    }
}
