package dev.miretec.framework.repository;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.query.Query;
import dev.miretec.framework.query.spi.QueryFactories;

import org.springframework.data.repository.core.EntityInformation;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Runs framework queries on any entity of a reactive store, without a repository.
 */
public interface ReactiveEntityOperations {

    <T extends Domain, E extends EntityInformation<T, String>> Mono<T> find(Query query, E entityInformation);

    <T extends Domain, E extends EntityInformation<T, String>> Flux<T> findAll(Query query, E entityInformation);

    <T extends Domain> Mono<T> save(T bean);

    /**
     * The store's native query, converted by the registered QueryFactory that supports the entity.
     */
    default Object toNative(Query query, EntityInformation<? extends Domain, String> entityInformation) {
        // Fails with IllegalStateException naming the entity's Java type when no registered
        // factory supports it. The result's type depends on that factory's converter, so callers
        // cast it to their store's query type.
        return QueryFactories.find(entityInformation)
                .map(factory -> factory.getConverter().convert(query))
                .orElseThrow(() -> new IllegalStateException("No QueryFactory supports " + entityInformation.getJavaType()));
    }
}
