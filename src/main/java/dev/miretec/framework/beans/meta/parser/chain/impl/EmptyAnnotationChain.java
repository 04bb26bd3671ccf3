/*
 * Represents a single-annotation match that did not happen or was dropped by map or filter. Every
 * step except empty(...) and synthesize is a no-op that returns this object.
 */
package dev.miretec.framework.beans.meta.parser.chain.impl;

import dev.miretec.framework.beans.meta.parser.BeanPropertyAnnotations;
import dev.miretec.framework.beans.meta.parser.chain.BeanPropertyAnnotationChain;

import java.lang.annotation.Annotation;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.springframework.data.util.CastUtils;

public class EmptyAnnotationChain<A extends Annotation, T> extends BasicAnnotationChainSupport implements BeanPropertyAnnotationChain<A, T> {

    public EmptyAnnotationChain(BeanPropertyAnnotations parent) {
        super(parent);
    }

    @Override
    public <R> BeanPropertyAnnotationChain<A, R> map(Function<T, R> mapper) {
        // Nothing is stored, so no value ever has to fit the new type parameter.
        return CastUtils.cast(this);
    }

    @Override
    public BeanPropertyAnnotationChain<A, T> filter(Predicate<T> filter) {
        return this;
    }

    @Override
    public BeanPropertyAnnotationChain<A, T> filter(Supplier<Boolean> filter) {
        return this;
    }

    @Override
    public BeanPropertyAnnotationChain<A, T> then(Consumer<T> consumer) {
        return this;
    }

    @Override
    public BeanPropertyAnnotationChain<A, T> exists(Runnable handler) {
        return this;
    }

    @Override
    public BeanPropertyAnnotationChain<A, T> empty(Runnable fallback) {
        // The fallback runs only when no chain on the parent has matched since the flag was last
        // cleared.
        if (!parent.last()) {
            fallback.run();
        }
        return this;
    }

    @Override
    public A synthesize() {
        // Returns null and, unlike the batch empty chain, leaves the parent's flag as it is.
        return null;
    }
}
