/*
 * Annotation placed on an application configuration class to enable blocking MongoDB repositories
 * with the framework's factory bean and base repository class. It also imports the selector, which
 * then adds the framework's own blocking repository setup and the query factory. basePackages is
 * forwarded to EnableMongoRepositories, so leaving it empty falls back to that annotation's
 * default of scanning the annotated class's package; @Inherited extends all this to subclasses.
 */
package dev.miretec.framework.mongodb.config.annotations;

import dev.miretec.framework.mongodb.config.MongoDataConfig;
import dev.miretec.framework.mongodb.repository.factory.DefaultRepositoryFactoryBean;
import dev.miretec.framework.mongodb.repository.impl.DefaultRepositoryImpl;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;
import org.springframework.core.annotation.AliasFor;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

@EnableMongoRepositories(
        repositoryFactoryBeanClass = DefaultRepositoryFactoryBean.class,
        repositoryBaseClass = DefaultRepositoryImpl.class
)
@Import(MongoDataConfig.MongoRepositoriesImportSelector.class)
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface EnableMongoRepo {

    @AliasFor(annotation = EnableMongoRepositories.class)
    String[] basePackages() default {};
}
