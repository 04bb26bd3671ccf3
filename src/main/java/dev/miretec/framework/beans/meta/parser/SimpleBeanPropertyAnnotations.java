/*
 * Wraps the merged Spring annotations of one reflected field and hands out chains that act on
 * them. Each as(...) looks for the requested annotation only while the last flag is false. A hit
 * sets the flag and returns a live chain whose parent is this object. A miss, a null field or a
 * flag already set returns one of two shared empty chains. Chains read and write the flag through
 * last(...), so it is unsynchronized state shared by every chain built from one instance.
 */
package dev.miretec.framework.beans.meta.parser;

import dev.miretec.framework.beans.meta.parser.chain.BeanPropertyAnnotationBatchChain;
import dev.miretec.framework.beans.meta.parser.chain.BeanPropertyAnnotationChain;
import dev.miretec.framework.beans.meta.parser.chain.impl.EmptyAnnotationBatchChain;
import dev.miretec.framework.beans.meta.parser.chain.impl.EmptyAnnotationChain;
import dev.miretec.framework.beans.meta.parser.chain.impl.SimpleAnnotationBatchChain;
import dev.miretec.framework.beans.meta.parser.chain.impl.SimpleAnnotationChain;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.core.annotation.MergedAnnotation;
import org.springframework.core.annotation.MergedAnnotations;
import org.springframework.data.util.CastUtils;

/**
 * 简单Bean字段注解包装类
 */
public class SimpleBeanPropertyAnnotations implements BeanPropertyAnnotations {

    private final Field field;

    private final MergedAnnotations annotations;

    /**
     * One empty chain per instance serves every miss, and empty() casts its wildcard types to
     * whatever the caller asks for. This works because an empty chain never holds a value.
     */
    private final EmptyAnnotationChain<? extends Annotation, ?> emptyChain = new EmptyAnnotationChain<>(this);

    private final EmptyAnnotationBatchChain<? extends Annotation, ?> emptyBatchChain = new EmptyAnnotationBatchChain<>(this);

    /**
     * 是否已有注解命中，命中后不再匹配后续注解
     */
    private boolean last;


    public SimpleBeanPropertyAnnotations(Field field) {
        this.field = field;
        // A null field gets an annotation set built from no annotations, so annotations() never
        // returns null.
        this.annotations = null == field ? MergedAnnotations.from() : MergedAnnotations.from(field);
    }

    /**
     * 检查指定字段是否有指定注解
     *
     * @param annotationType
     * @param <A>
     * @return
     */
    public <A extends Annotation> boolean isPresent(Class<A> annotationType) {
        if (null == field) {
            return false;
        }
        return annotations.isPresent(annotationType);
    }

    @Override
    public MergedAnnotations annotations() {
        return annotations;
    }

    /**
     * 声明字段被指定注解标注 执行相应的后续操作
     *
     * @param annotationType
     * @param <A>
     * @return
     */
    public <A extends Annotation> BeanPropertyAnnotationChain<A, MergedAnnotation<A>> as(Class<A> annotationType) {
        // First match wins: after a hit, a later as(...) reached through or() finds last still
        // true and returns the empty chain without looking, while one reached through and() or
        // after end() looks again.
        if (null != field && !last) {
            MergedAnnotation<A> annotation = annotations.get(annotationType);
            if (annotation.isPresent()) {
                // last(true) marks the hit and returns this, which becomes the new chain's parent.
                return new SimpleAnnotationChain<>(last(true), annotation);
            }
        }
        return empty();
    }

    /**
     * 集合类注解（通过 value 属性包含多个目标注解）
     *
     * @param annotationType 目标注解类型
     * @param listType       集合类注解类型
     * @param <A>
     * @param <L>
     * @return
     */
    @Override
    public <A extends Annotation, L extends Annotation> BeanPropertyAnnotationBatchChain<A, MergedAnnotation<A>> as(Class<A> annotationType, Class<L> listType) {
        if (null != field && !last) {
            // A present container annotation takes precedence, and its value attribute is read as
            // an array of the target type.
            MergedAnnotation<L> annotation = annotations.get(listType);
            if (annotation.isPresent()) {
                return new SimpleAnnotationBatchChain<>(last(true), Arrays.asList(annotation.getAnnotationArray("value", annotationType)));
            }
            // Without the container, every instance of the target type that Spring finds on the
            // field is collected.
            List<MergedAnnotation<A>> values = annotations.stream(annotationType).filter(MergedAnnotation::isPresent).collect(Collectors.toList());
            // Only a non-empty list counts as a hit; otherwise last is left untouched and the
            // shared empty batch chain is returned.
            if (CollectionUtils.isNotEmpty(values)) {
                return new SimpleAnnotationBatchChain<>(last(true), values);
            }
        }
        return batchEmpty();
    }

    public SimpleBeanPropertyAnnotations last(boolean success) {
        this.last = success;
        return this;
    }

    public boolean last() {
        return this.last;
    }

    @Override
    public <A extends Annotation, E> BeanPropertyAnnotationChain<A, E> empty() {
        return CastUtils.cast(emptyChain);
    }

    @Override
    public <A extends Annotation, E> BeanPropertyAnnotationBatchChain<A, E> batchEmpty() {
        return CastUtils.cast(this.emptyBatchChain);
    }
}
