/*
 * Factory bean for repository interfaces with String ids, handing Spring a
 * DefaultReactiveRepositoryFactory so the custom base repository is used.
 */
package dev.miretec.framework.r2dbc.repository.factory;

import org.springframework.data.r2dbc.core.R2dbcEntityOperations;
import org.springframework.data.r2dbc.repository.support.R2dbcRepositoryFactoryBean;
import org.springframework.data.repository.Repository;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;
import org.springframework.lang.NonNull;

public class DefaultReactiveRepositoryFactoryBean<T extends Repository<S, String> ,S> extends R2dbcRepositoryFactoryBean<T, S, String> {

    public DefaultReactiveRepositoryFactoryBean(Class<? extends T> repositoryInterface) {
        super(repositoryInterface);
    }

    @NonNull
    @Override
    protected RepositoryFactorySupport getFactoryInstance(@NonNull R2dbcEntityOperations operations) {
        return new DefaultReactiveRepositoryFactory(operations);
    }
}
