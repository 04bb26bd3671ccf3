/*
 * Carries the list of matched annotations, from a container or from repeated instances, through
 * map and filter steps. Callbacks run only while the list stays non-empty. Any step that empties
 * the list returns the parent's shared empty batch chain instead of this object, so later steps
 * become no-ops. A mapped flag records that the list no longer holds MergedAnnotation objects,
 * which decides what synthesize can return.
 */
package dev.miretec.framework.beans.meta.parser.chain.impl;

import dev.miretec.framework.beans.meta.parser.BeanPropertyAnnotations;
import dev.miretec.framework.beans.meta.parser.chain.BeanPropertyAnnotationBatchChain;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.core.annotation.MergedAnnotation;
import org.springframework.data.util.CastUtils;

public class SimpleAnnotationBatchChain<A extends Annotation, T> extends BasicAnnotationChainSupport implements BeanPropertyAnnotationBatchChain<A, T> {

    /**
     * Replaced by map and filter; starts as the MergedAnnotation list from the parent.
     */
    private List<T> values;

    private boolean mapped = false;

    public SimpleAnnotationBatchChain(BeanPropertyAnnotations parent, List<T> annotations) {
        super(parent);
        this.values = annotations;
    }

    @Override
    public <R> BeanPropertyAnnotationBatchChain<A, R> map(Function<T, R> mapper) {
        // Null results are dropped. For example, if all three of three values map to null, the
        // list is empty, the parent's empty chain is returned, and this object's values stay as
        // they were.
        List<R> list = values.stream().map(mapper).filter(Objects::nonNull).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(list)) {
            return parent.batchEmpty();
        }
        mapped = true;
        this.values = CastUtils.cast(list);
        return CastUtils.cast(this);
    }

    @Override
    public BeanPropertyAnnotationBatchChain<A, T> filter(Predicate<T> filter) {
        // Unlike map, values is replaced before the empty check, so this object keeps the empty
        // list even when the caller gets the empty chain.
        this.values = values.stream().filter(filter).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(this.values)) {
            return parent.batchEmpty();
        }
        return this;
    }

    @Override
    public BeanPropertyAnnotationBatchChain<A, T> filter(Supplier<Boolean> filter) {
        if (!filter.get()) {
            return parent.batchEmpty();
        }
        return this;
    }

    @Override
    public BeanPropertyAnnotationBatchChain<A, T> then(Consumer<List<T>> consumer) {
        // The flag is set again before the consumer sees the current list, which may already be
        // mapped or filtered.
        parent.last(true);
        consumer.accept(values);
        return this;
    }

    @Override
    public BeanPropertyAnnotationBatchChain<A, T> exists(Runnable handler) {
        parent.last(true);
        handler.run();
        return this;
    }

    @Override
    public BeanPropertyAnnotationBatchChain<A, T> empty(Runnable fallback) {
        // nothing to do
        return this;
    }

    @Override
    public List<A> synthesize() {
        // Clears the matched flag before returning, so this call also ends the chain, as in
        // SimpleAnnotationChain. The cast is only valid while values are still the original
        // MergedAnnotation objects.
        this.parent.last(false);
        // For example, after map(m -> m.getString("name")) the result is an empty list, not the
        // names.
        return mapped ? Collections.emptyList() : values.stream().map(item -> ((MergedAnnotation<A>) item)).map(MergedAnnotation::synthesize).collect(Collectors.toList());
    }
}
