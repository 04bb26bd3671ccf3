/*
 * Runtime type annotation that marks a class as a rest bean and sets its metadata and supporting
 * classes. Because it is itself annotated with Spring Data's Document and Table, value and table
 * are aliased onto their collection and table attributes, so one annotation sets both mappings.
 * BeanController reads name, value, queryClass, listViewClass and meta.
 */
package dev.miretec.framework.beans.meta;

import dev.miretec.framework.controller.SafeController;
import dev.miretec.framework.controller.reactive.ReactiveBaseController;
import dev.miretec.framework.domain.base.DomainService;
import dev.miretec.framework.domain.base.NameLikeQo;
import dev.miretec.framework.domain.base.Qo;
import dev.miretec.framework.domain.base.Vo;
import dev.miretec.framework.repository.DefaultReactiveRepository;
import dev.miretec.framework.service.impl.BaseReactiveServiceImpl;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.relational.core.mapping.Table;
import org.springframework.data.repository.Repository;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Document
@Table
public @interface RestBean {
    /**
     * value names the MongoDB collection through the alias and also becomes the BeanInfo code.
     */
    @AliasFor(value = "collection", annotation = Document.class)
    String value() default "";

    @AliasFor(value = "value", annotation = Table.class)
    String table() default "";

    String name() default "";

    String[] exclude() default {};

    /**
     * BeanController keeps only "key=value" entries and ignores any that do not split into exactly
     * two parts.
     */
    String[] meta() default {};

    Class<? extends Qo> queryClass() default NameLikeQo.class;

    /**
     * Leaving the Vo default makes BeanController omit list columns.
     */
    Class<? extends Vo> listViewClass() default Vo.class;

    Class<? extends Vo> viewClass() default Vo.class;

    Class<? extends Repository> repoClass() default DefaultReactiveRepository.class;

    Class<? extends DomainService> serviceClass() default BaseReactiveServiceImpl.class;

    Class<? extends SafeController> controllerClass() default ReactiveBaseController.class;
}
