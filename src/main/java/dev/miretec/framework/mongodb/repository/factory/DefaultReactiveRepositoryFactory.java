/*
 * Makes Spring Data's reactive Mongo repository factory build every repository proxy on
 * DefaultReactiveRepositoryImpl instead of the standard base class.
 */
package dev.miretec.framework.mongodb.repository.factory;

import dev.miretec.framework.mongodb.repository.impl.DefaultReactiveRepositoryImpl;

import org.springframework.data.mongodb.core.ReactiveMongoOperations;
import org.springframework.data.mongodb.repository.support.ReactiveMongoRepositoryFactory;
import org.springframework.data.repository.core.RepositoryMetadata;
import org.springframework.lang.NonNull;

public class DefaultReactiveRepositoryFactory extends ReactiveMongoRepositoryFactory {

    public DefaultReactiveRepositoryFactory(ReactiveMongoOperations mongoOperations) {

        super(mongoOperations);

        setRepositoryBaseClass(DefaultReactiveRepositoryImpl.class);
    }

    @NonNull
    @Override
    protected Class<?> getRepositoryBaseClass(@NonNull RepositoryMetadata metadata) {

        // Returns this class for every repository whatever its metadata says, the same base class
        // that the constructor sets.
        return DefaultReactiveRepositoryImpl.class;
    }
}
