/*
 * Blocking counterpart of the reactive factory: every Mongo repository proxy it creates is backed
 * by DefaultRepositoryImpl rather than Spring Data's default base class.
 */
package dev.miretec.framework.mongodb.repository.factory;

import dev.miretec.framework.mongodb.repository.impl.DefaultRepositoryImpl;

import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.repository.support.MongoRepositoryFactory;
import org.springframework.data.repository.core.RepositoryMetadata;
import org.springframework.lang.NonNull;

public class DefaultRepositoryFactory extends MongoRepositoryFactory {

    public DefaultRepositoryFactory(MongoOperations mongoOperations) {

        super(mongoOperations);

        setRepositoryBaseClass(DefaultRepositoryImpl.class);
    }

    @NonNull
    @Override
    protected Class<?> getRepositoryBaseClass(@NonNull RepositoryMetadata metadata) {

        // The metadata is not consulted, so each repository gets DefaultRepositoryImpl, matching
        // the constructor's setting.
        return DefaultRepositoryImpl.class;
    }
}
