/*
 * Reactive counterpart of the blocking enable annotation: placed on an application configuration
 * class, it enables reactive MongoDB repositories with the framework's reactive factory bean and
 * base repository class. It also imports the selector, which adds the framework's reactive
 * repository setup, entity operations, auditing and query factory. basePackages is forwarded to
 * EnableReactiveMongoRepositories, whose empty default scans the annotated class's package;
 * @Inherited applies it to subclasses too.
 */
package dev.miretec.framework.mongodb.config.annotations;

import dev.miretec.framework.mongodb.config.MongoDataConfig;
import dev.miretec.framework.mongodb.repository.factory.DefaultReactiveRepositoryFactoryBean;
import dev.miretec.framework.mongodb.repository.impl.DefaultReactiveRepositoryImpl;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;
import org.springframework.core.annotation.AliasFor;
import org.springframework.data.mongodb.repository.config.EnableReactiveMongoRepositories;

@EnableReactiveMongoRepositories(
        repositoryFactoryBeanClass = DefaultReactiveRepositoryFactoryBean.class,
        repositoryBaseClass = DefaultReactiveRepositoryImpl.class
)
@Import(MongoDataConfig.MongoRepositoriesImportSelector.class)
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface EnableReactiveMongoRepo {

    @AliasFor(annotation = EnableReactiveMongoRepositories.class)
    String[] basePackages() default {};
}
