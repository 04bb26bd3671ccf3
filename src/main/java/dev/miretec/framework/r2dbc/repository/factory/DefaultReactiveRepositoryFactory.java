/*
 * Repository factory whose repositories are all backed by QueryingR2dbcReactiveRepository instead
 * of the default R2DBC base class.
 */
package dev.miretec.framework.r2dbc.repository.factory;

import dev.miretec.framework.r2dbc.repository.impl.QueryingR2dbcReactiveRepository;

import org.springframework.data.r2dbc.core.R2dbcEntityOperations;
import org.springframework.data.r2dbc.repository.support.R2dbcRepositoryFactory;
import org.springframework.data.repository.core.RepositoryMetadata;
import org.springframework.lang.NonNull;

public class DefaultReactiveRepositoryFactory extends R2dbcRepositoryFactory {
    public DefaultReactiveRepositoryFactory(R2dbcEntityOperations operations) {
        super(operations);
        setRepositoryBaseClass(QueryingR2dbcReactiveRepository.class);
    }

    @NonNull
    @Override
    @SuppressWarnings("rawtypes")
    protected Class<?> getRepositoryBaseClass(@NonNull RepositoryMetadata metadata) {
        // Ignores the metadata, so a base class set from repository configuration is never used.
        return QueryingR2dbcReactiveRepository.class;
    }
}
