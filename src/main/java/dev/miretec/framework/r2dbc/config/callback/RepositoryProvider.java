/*
 * Functional contract that supplies the reactive repository for a persistent entity, with the
 * domain and repository types inferred at the call site.
 */
package dev.miretec.framework.r2dbc.config.callback;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.repository.DefaultReactiveRepository;

import org.springframework.data.mapping.PersistentEntity;

@FunctionalInterface
interface RepositoryProvider {
    <T extends Domain, R extends DefaultReactiveRepository<T>> R get(PersistentEntity<?, ?> entity);
}
