/*
 * Spring factory bean for reactive Mongo repositories that swaps in
 * DefaultReactiveRepositoryFactory. Repository interfaces registered through it are therefore
 * built on DefaultReactiveRepositoryImpl, and the type parameters fix their ids to String.
 */
package dev.miretec.framework.mongodb.repository.factory;

import org.springframework.data.mongodb.core.ReactiveMongoOperations;
import org.springframework.data.mongodb.repository.support.ReactiveMongoRepositoryFactoryBean;
import org.springframework.data.repository.Repository;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;
import org.springframework.lang.NonNull;

public class DefaultReactiveRepositoryFactoryBean<T extends Repository<S, String>, S> extends ReactiveMongoRepositoryFactoryBean<T, S, String> {

    public DefaultReactiveRepositoryFactoryBean(Class<? extends T> repositoryInterface) {

        super(repositoryInterface);
    }

    @NonNull
    @Override
    protected RepositoryFactorySupport getFactoryInstance(@NonNull ReactiveMongoOperations operations) {

        // Each call makes a new factory bound to the operations that Spring passes in.
        return new DefaultReactiveRepositoryFactory(operations);
    }
}
