/*
 * Carries one matched annotation, or a value mapped from it, through map and filter steps. A null
 * mapping or a failed filter hands back the parent's shared empty chain, after which later steps
 * do nothing. then and exists set the parent's flag and run their callback.
 */
package dev.miretec.framework.beans.meta.parser.chain.impl;

import dev.miretec.framework.beans.meta.parser.BeanPropertyAnnotations;
import dev.miretec.framework.beans.meta.parser.chain.BeanPropertyAnnotationChain;

import java.lang.annotation.Annotation;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.springframework.core.annotation.MergedAnnotation;
import org.springframework.data.util.CastUtils;

public class SimpleAnnotationChain<A extends Annotation, T> extends BasicAnnotationChainSupport implements BeanPropertyAnnotationChain<A, T> {

    private T value;

    public SimpleAnnotationChain(BeanPropertyAnnotations parent, T value) {
        super(parent);
        this.value = value;
    }

    @Override
    public <R> BeanPropertyAnnotationChain<A, R> map(Function<T, R> mapper) {
        // A null result drops the match: this object keeps its old value and the caller gets the
        // parent's empty chain.
        R value = mapper.apply(this.value);
        if (null == value) {
            return parent.empty();
        }
        this.value = CastUtils.cast(value);
        return CastUtils.cast(this);
    }

    @Override
    public BeanPropertyAnnotationChain<A, T> filter(Predicate<T> filter) {
        if (!filter.test(this.value)) {
            return parent.empty();
        }
        return this;
    }

    @Override
    public BeanPropertyAnnotationChain<A, T> filter(Supplier<Boolean> filter) {
        if (!filter.get()) {
            return parent.empty();
        }
        return this;
    }

    @Override
    public BeanPropertyAnnotationChain<A, T> then(Consumer<T> consumer) {
        parent.last(true);
        consumer.accept(value);
        return this;
    }

    @Override
    public BeanPropertyAnnotationChain<A, T> exists(Runnable handler) {
        parent.last(true);
        handler.run();
        return this;
    }

    @Override
    public BeanPropertyAnnotationChain<A, T> empty(Runnable fallback) {
        // nothing to do
        return this;
    }

    @Override
    public A synthesize() {
        this.parent.last(false);
        // A synthesized annotation comes back only while value is still a MergedAnnotation, so
        // after a map to, say, a String the result is null. Either way the flag is cleared first.
        return value instanceof MergedAnnotation ? (A) ((MergedAnnotation<?>) value).synthesize() : null;
    }
}
