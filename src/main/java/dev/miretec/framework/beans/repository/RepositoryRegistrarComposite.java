/*
 * Fans registration out to one SimpleRepositoryRegistrar per Spring Data enable annotation found
 * on the importing class, covering blocking Mongo, reactive Mongo and R2DBC. The constructor picks
 * the delegates once, and init and register then forward the same arguments to each of them in
 * list order. When none of the annotations is present the list is empty and both calls do nothing.
 */
package dev.miretec.framework.beans.repository;

import dev.miretec.framework.repository.DefaultReactiveRepository;
import dev.miretec.framework.repository.DefaultRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanNameGenerator;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;
import org.springframework.data.mongodb.repository.config.EnableReactiveMongoRepositories;
import org.springframework.data.mongodb.repository.config.MongoRepositoryConfigurationExtension;
import org.springframework.data.mongodb.repository.config.ReactiveMongoRepositoryConfigurationExtension;
import org.springframework.data.r2dbc.repository.config.EnableR2dbcRepositories;
import org.springframework.data.r2dbc.repository.config.R2dbcRepositoryConfigurationExtension;

class RepositoryRegistrarComposite implements RepositoryRegistrar {

    /**
     * Fixed after construction; it holds only the delegates whose enable annotation was found.
     */
    private final List<RepositoryRegistrar> registrars;

    /**
     * Fully qualified names, which is the form AnnotationMetadata.isAnnotated takes.
     */
    private final String ENABLE_MONGO_REPO_ANNO = "org.springframework.data.mongodb.repository.config.EnableMongoRepositories";
    private final String ENABLE_REACTIVE_MONGO_REPO_ANNO = "org.springframework.data.mongodb.repository.config.EnableReactiveMongoRepositories";
    private final String ENABLE_R2DBC_REPO_ANNO = "org.springframework.data.r2dbc.repository.config.EnableR2dbcRepositories";

    RepositoryRegistrarComposite(AnnotationMetadata metadata) {
        List<RepositoryRegistrar> list = new ArrayList<>();

        // Checked directly and as a meta-annotation, so the enable annotation also counts when it
        // sits on another annotation placed on the main class.
        if (metadata.isAnnotated(ENABLE_MONGO_REPO_ANNO)) {
            // The blocking Mongo delegate handles interfaces assignable to DefaultRepository,
            // while the reactive Mongo and R2DBC delegates both take DefaultReactiveRepository.
            list.add(new SimpleRepositoryRegistrar(EnableMongoRepositories.class, new MongoRepositoryConfigurationExtension(),
                    DefaultRepository.class));
        }
        if (metadata.isAnnotated(ENABLE_REACTIVE_MONGO_REPO_ANNO)) {
            list.add(new SimpleRepositoryRegistrar(EnableReactiveMongoRepositories.class, new ReactiveMongoRepositoryConfigurationExtension()
                    , DefaultReactiveRepository.class));
        }
        if (metadata.isAnnotated(ENABLE_R2DBC_REPO_ANNO)) {
            list.add(new SimpleRepositoryRegistrar(EnableR2dbcRepositories.class, new R2dbcRepositoryConfigurationExtension(),
                    DefaultReactiveRepository.class));
        }

        this.registrars = list;
    }


    @Override
    public RepositoryRegistrar init(AnnotationMetadata metadata, ResourceLoader resourceLoader, Environment environment,
                                    BeanDefinitionRegistry registry, BeanNameGenerator generator) {
        // Returns the composite rather than a delegate, so a chained register call reaches every
        // delegate.
        registrars.forEach(registrar -> registrar.init(metadata, resourceLoader, environment,
                registry, generator));
        return this;
    }

    @Override
    public void register(Class<?> clazz) {
        // A null class stops here and never reaches the delegates.
        if (null == clazz) {
            return;
        }

        // Each delegate filters by its own supported types, so with both reactive annotations
        // enabled one reactive interface is handed to two delegates.
        registrars.forEach(registrar -> registrar.register(clazz));
    }
}
