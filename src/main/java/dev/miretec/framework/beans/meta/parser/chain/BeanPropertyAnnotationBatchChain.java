/*
 * Declares the fluent steps over a list of matched annotations. map and filter narrow the list,
 * then and exists run callbacks only when something matched, empty runs a fallback when nothing
 * did, and synthesize turns the list into annotation instances.
 */
package dev.miretec.framework.beans.meta.parser.chain;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public interface BeanPropertyAnnotationBatchChain<A extends Annotation, T> extends AnnotationChainSupport {

    <R> BeanPropertyAnnotationBatchChain<A, R> map(Function<T, R> mapper);

    BeanPropertyAnnotationBatchChain<A, T> filter(Predicate<T> filter);

    BeanPropertyAnnotationBatchChain<A, T> filter(Supplier<Boolean> filter);

    BeanPropertyAnnotationBatchChain<A, T> then(Consumer<List<T>> consumer);

    BeanPropertyAnnotationBatchChain<A, T> exists(Runnable handler);

    BeanPropertyAnnotationBatchChain<A, T> empty(Runnable fallback);

    /**
     *
     * @return 合成注解
     */
    List<A> synthesize();
}
