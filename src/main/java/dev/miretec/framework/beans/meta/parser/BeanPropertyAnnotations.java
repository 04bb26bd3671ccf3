/*
 * Declares the entry point of a fluent API for matching annotations on one field. The as(...)
 * methods open a single or batch chain when the annotation is found, and empty() or batchEmpty()
 * supply chains that carry no value. A shared flag read by last() and written by last(boolean)
 * lets one match suppress later as(...) calls until a chain clears it.
 */
package dev.miretec.framework.beans.meta.parser;

import dev.miretec.framework.beans.meta.parser.chain.BeanPropertyAnnotationBatchChain;
import dev.miretec.framework.beans.meta.parser.chain.BeanPropertyAnnotationChain;

import java.lang.annotation.Annotation;

import org.springframework.core.annotation.MergedAnnotation;
import org.springframework.core.annotation.MergedAnnotations;

/**
 * 注解包装类 提供对Spring 注解的各种封装
 */
public interface BeanPropertyAnnotations {

    <A extends Annotation> boolean isPresent(Class<A> annotationType);

    MergedAnnotations annotations();

    <A extends Annotation> BeanPropertyAnnotationChain<A, MergedAnnotation<A>> as(Class<A> annotationType);

    <A extends Annotation, L extends Annotation> BeanPropertyAnnotationBatchChain<A, MergedAnnotation<A>> as(Class<A> annotationType, Class<L> listType);

    BeanPropertyAnnotations last(boolean success);

    boolean last();

    <A extends Annotation, E> BeanPropertyAnnotationChain<A, E> empty();

    <A extends Annotation, E> BeanPropertyAnnotationBatchChain<A, E> batchEmpty();
}
