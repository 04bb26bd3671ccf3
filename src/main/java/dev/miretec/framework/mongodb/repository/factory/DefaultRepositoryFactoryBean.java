/*
 * Spring factory bean for blocking Mongo repositories that plugs in DefaultRepositoryFactory. As a
 * result, repositories registered through it run on DefaultRepositoryImpl, and the type parameters
 * fix their ids to String.
 */
package dev.miretec.framework.mongodb.repository.factory;

import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.repository.support.MongoRepositoryFactoryBean;
import org.springframework.data.repository.Repository;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;
import org.springframework.lang.NonNull;

public class DefaultRepositoryFactoryBean<T extends Repository<S, String>, S> extends MongoRepositoryFactoryBean<T, S, String> {

    public DefaultRepositoryFactoryBean(Class<? extends T> repositoryInterface) {

        super(repositoryInterface);
    }

    @NonNull
    @Override
    protected RepositoryFactorySupport getFactoryInstance(@NonNull MongoOperations operations) {

        // A new factory is created for each call, wrapping the MongoOperations that Spring
        // supplies.
        return new DefaultRepositoryFactory(operations);
    }
}
