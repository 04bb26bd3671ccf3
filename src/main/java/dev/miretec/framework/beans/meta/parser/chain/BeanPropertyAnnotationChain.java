/*
 * Declares the single-value form of the batch chain. map and filter transform or drop the one
 * matched value, then and exists run on a hit, empty runs a fallback on a miss, and synthesize
 * yields the annotation instance or null.
 */
package dev.miretec.framework.beans.meta.parser.chain;

import java.lang.annotation.Annotation;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Bean 字段注解链式连接器
 */
public interface BeanPropertyAnnotationChain<A extends Annotation, T> extends AnnotationChainSupport {

    <R> BeanPropertyAnnotationChain<A, R> map(Function<T, R> mapper);

    BeanPropertyAnnotationChain<A, T> filter(Predicate<T> filter);

    BeanPropertyAnnotationChain<A, T> filter(Supplier<Boolean> filter);

    BeanPropertyAnnotationChain<A, T> then(Consumer<T> consumer);

    BeanPropertyAnnotationChain<A, T> exists(Runnable handler);

    BeanPropertyAnnotationChain<A, T> empty(Runnable fallback);

    A synthesize();
}
