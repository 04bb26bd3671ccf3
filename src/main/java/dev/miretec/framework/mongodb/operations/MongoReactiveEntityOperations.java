/*
 * Runs framework queries against MongoDB reactively: each lookup turns the framework Query into
 * Spring's Mongo Query through toNative, then asks the injected ReactiveMongoOperations for
 * documents mapped to the entity's Java type. find emits at most one match, or completes empty
 * when none is found; findAll streams every match; save writes the bean through the same
 * operations.
 */
package dev.miretec.framework.mongodb.operations;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.query.Query;
import dev.miretec.framework.repository.ReactiveEntityOperations;

import lombok.AllArgsConstructor;

import org.springframework.data.mongodb.core.ReactiveMongoOperations;
import org.springframework.data.mongodb.repository.query.MongoEntityInformation;
import org.springframework.data.repository.core.EntityInformation;
import org.springframework.data.util.CastUtils;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@AllArgsConstructor
public class MongoReactiveEntityOperations implements ReactiveEntityOperations {

    private final ReactiveMongoOperations reactiveOperations;


    @Override
    public <T extends Domain, E extends EntityInformation<T, String>> Mono<T> find(Query query, E entityInformation) {

        // The cast requires toNative to yield Spring's Mongo Query for this entity; any other type
        // fails here with a ClassCastException.
        return reactiveOperations
                .findOne((org.springframework.data.mongodb.core.query.Query)
                        toNative(query, entityInformation), cast(entityInformation).getJavaType());
    }

    @Override
    public <T extends Domain, E extends EntityInformation<T, String>> Flux<T> findAll(Query query, E entityInformation) {

        return reactiveOperations
                .find((org.springframework.data.mongodb.core.query.Query)
                        toNative(query, entityInformation), cast(entityInformation).getJavaType());
    }

    /**
     * Unchecked cast via CastUtils: the same object comes back typed as MongoEntityInformation,
     * with no instanceof test first.
     */
    private <T extends Domain> MongoEntityInformation<T, String> cast(EntityInformation<T, String> entityInformation) {

        return CastUtils.cast(entityInformation);
    }

    @Override
    public <T extends Domain> Mono<T> save(T bean) {

        return reactiveOperations.save(bean);
    }
}
