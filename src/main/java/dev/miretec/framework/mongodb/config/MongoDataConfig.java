/*
 * Spring Boot auto-configuration that wires the framework's MongoDB repository support, ordered
 * before Boot's own MongoDB data auto-configuration. Its import selector checks which of the two
 * enable annotations the importing class carries and pulls in the blocking setup, the reactive
 * setup, or both. It adds the shared query-factory setup whenever at least one is chosen. Each
 * setup turns on Spring Data repositories with the framework's factory bean and base repository
 * class, enables auditing and registers an auditor callback; the reactive one also exposes entity
 * operations over ReactiveMongoOperations.
 */
package dev.miretec.framework.mongodb.config;

import dev.miretec.framework.mongodb.config.annotations.EnableMongoRepo;
import dev.miretec.framework.mongodb.config.annotations.EnableReactiveMongoRepo;
import dev.miretec.framework.mongodb.config.callback.MongoAuditorMongoCallback;
import dev.miretec.framework.mongodb.config.callback.MongoReactiveAuditorMongoCallback;
import dev.miretec.framework.mongodb.operations.MongoReactiveEntityOperations;
import dev.miretec.framework.mongodb.query.MongoQueryFactory;
import dev.miretec.framework.mongodb.repository.factory.DefaultReactiveRepositoryFactoryBean;
import dev.miretec.framework.mongodb.repository.factory.DefaultRepositoryFactoryBean;
import dev.miretec.framework.mongodb.repository.impl.DefaultReactiveRepositoryImpl;
import dev.miretec.framework.mongodb.repository.impl.DefaultRepositoryImpl;
import dev.miretec.framework.query.spi.QueryFactories;
import dev.miretec.framework.repository.ReactiveEntityOperations;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.data.mongodb.config.EnableMongoAuditing;
import org.springframework.data.mongodb.config.EnableReactiveMongoAuditing;
import org.springframework.data.mongodb.core.ReactiveMongoOperations;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;
import org.springframework.data.mongodb.repository.config.EnableReactiveMongoRepositories;
import org.springframework.lang.NonNull;

@AutoConfiguration(before = MongoDataAutoConfiguration.class)
@Import(MongoDataConfig.MongoRepositoriesImportSelector.class)
public class MongoDataConfig {

    /**
     * Imported by EnableMongoRepo and EnableReactiveMongoRepo, so it reads the annotations of the
     * application class.
     */
    public static class MongoRepositoriesImportSelector implements ImportSelector {

        @Override
        public @NonNull String[] selectImports(@NonNull AnnotationMetadata annotationMetadata) {

            // When the auto-configuration class itself imports this selector, it carries neither
            // annotation, so the list stays empty and nothing is imported.
            List<String> imports = new ArrayList<>();
            // isAnnotated sees the annotation placed directly on the importing class or on one
            // of its annotations.
            if (annotationMetadata.isAnnotated(EnableMongoRepo.class.getName())) {
                imports.add(MongoRepoConfig.class.getName());
            }

            if (annotationMetadata.isAnnotated(EnableReactiveMongoRepo.class.getName())) {
                imports.add(ReactiveMongoRepoConfig.class.getName());
            }
            // shared by both setups
            if (!imports.isEmpty()) {
                // Added once, even when both annotations are present.
                imports.add(MongoQueryConfig.class.getName());
            }
            return imports.toArray(new String[0]);
        }
    }

    public static class MongoQueryConfig {
        /**
         * Makes Qo queries on Mongo entities find their converter, for blocking and reactive
         * repositories alike.
         */
        @Bean
        public MongoQueryFactory mongoQueryFactory() {
            // The factory goes through QueryFactories.register and the returned instance becomes
            // the bean, so registration happens when the bean is created.
            return QueryFactories.register(new MongoQueryFactory());
        }
    }

    /**
     * The wildcard matches any repository package one level under dev.miretec.framework, using the
     * framework's factory and base class.
     */
    @EnableReactiveMongoRepositories(
            repositoryFactoryBeanClass = DefaultReactiveRepositoryFactoryBean.class,
            repositoryBaseClass = DefaultReactiveRepositoryImpl.class,
            basePackages = "dev.miretec.framework.*.repository"
    )
    @EnableReactiveMongoAuditing
    public static class ReactiveMongoRepoConfig {
        @Bean
        public ReactiveEntityOperations mongoReactiveEntityOperations(ReactiveMongoOperations reactiveMongoOperations) {
            return new MongoReactiveEntityOperations(reactiveMongoOperations);
        }

        @Bean
        public MongoReactiveAuditorMongoCallback reactiveAuditorMongoCallback() {
            return new MongoReactiveAuditorMongoCallback();
        }

    }


    /**
     * Blocking counterpart of ReactiveMongoRepoConfig: the same package pattern, with the blocking
     * factory bean, base class, auditing and auditor callback.
     */
    @EnableMongoRepositories(
            repositoryFactoryBeanClass = DefaultRepositoryFactoryBean.class,
            repositoryBaseClass = DefaultRepositoryImpl.class,
            basePackages = "dev.miretec.framework.*.repository"
    )
    @EnableMongoAuditing
    public static class MongoRepoConfig {
        @Bean
        public MongoAuditorMongoCallback auditorMongoCallback() {
            return new MongoAuditorMongoCallback();
        }
    }
}
