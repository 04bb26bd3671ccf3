/*
 * Runs reactive MongoDB lookups for one entity type on top of Spring Data's simple reactive
 * repository. Each method that takes a Qo first turns it into an optional Query through getQuery.
 * When no query results, the method skips the database: finds complete empty, count emits 0,
 * exists emits false and the paged find emits an empty page. Otherwise the query runs on the
 * shared ReactiveMongoOperations against the entity's Java type and collection name.
 */
package dev.miretec.framework.mongodb.repository.impl;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.base.Qo;
import dev.miretec.framework.repository.DefaultReactiveRepository;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.ReactiveMongoOperations;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.repository.query.MongoEntityInformation;
import org.springframework.data.mongodb.repository.support.SimpleReactiveMongoRepository;
import org.springframework.data.support.ReactivePageableExecutionUtils;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * @param <T> Domain
 */
public class DefaultReactiveRepositoryImpl<T extends Domain> extends SimpleReactiveMongoRepository<T, String> implements DefaultReactiveRepository<T> {

    private final MongoEntityInformation<T, String> entityInformation;
    private final ReactiveMongoOperations mongoOperations;

    /**
     * Both arguments also go to the superclass, so the inherited CRUD methods and the query
     * methods here use the same template and entity metadata.
     */
    public DefaultReactiveRepositoryImpl(@NonNull MongoEntityInformation<T, String> entityInformation, @NonNull ReactiveMongoOperations mongoOperations) {
        super(entityInformation, mongoOperations);
        this.mongoOperations = mongoOperations;
        this.entityInformation = entityInformation;
    }

    /**
     * A null or blank name returns empty without a database call; otherwise one document whose
     * name field equals the value exactly is emitted.
     */
    public Mono<T> findByName(String name) {
        if(StringUtils.isNotBlank(name)){
            return mongoOperations.findOne(Query.query(Criteria.where("name").is(name)),entityInformation.getJavaType(),entityInformation.getCollectionName());
        }
        return Mono.empty();
    }

    public Mono<T> findOne(Qo<T> query) {
        return Mono.justOrEmpty(getQuery(query))
                .flatMap(querying -> mongoOperations.findOne(querying,entityInformation.getJavaType(),entityInformation.getCollectionName()));
    }

    /**
     * The Qo's user is set as current user on each entity as it is emitted; the sorted overload
     * below emits entities without setting it.
     */
    public Flux<T> findAll(Qo<T> query) {
        return Mono.justOrEmpty(getQuery(query))
                .flatMapMany(querying -> mongoOperations.find(querying,entityInformation.getJavaType(),entityInformation.getCollectionName()))
                .doOnNext(t -> t.setCurrentUser(query.getUser()));
    }

    /**
     * The sort is applied to the Query built from the Qo before it runs.
     */
    public Flux<T> findAll(Qo<T> query, Sort sort) {
        return Mono.justOrEmpty(getQuery(query))
                .flatMapMany(querying -> mongoOperations.find(querying.with(sort),entityInformation.getJavaType(),entityInformation.getCollectionName()));
    }

    /**
     * Only the requested slice is loaded, and the current user is set on each entity before the
     * list is collected. count(query) is passed as a Mono, so ReactivePageableExecutionUtils
     * subscribes to it only when the total cannot be taken from the slice. For example, page 0
     * with size 20 and 7 results gives a total of 7 without a count query. A Qo that yields no
     * query gives Page.empty().
     */
    public Mono<Page<T>> findAll(Qo<T> query, Pageable pageable) {
        return Mono.justOrEmpty(getQuery(query))
                .flatMap(querying -> mongoOperations.find(querying.with(pageable),entityInformation.getJavaType(),entityInformation.getCollectionName())
                        .doOnNext(t -> t.setCurrentUser(query.getUser()))
                        .collectList()
                        .flatMap(list -> ReactivePageableExecutionUtils.getPage(list,pageable,count(query)))
                ).defaultIfEmpty(Page.empty());
    }

    /**
     * defaultIfEmpty turns the no-query case into 0 instead of an empty Mono.
     */
    public Mono<Long> count(Qo<T> query) {
        return Mono.justOrEmpty(getQuery(query))
                .flatMap(querying -> mongoOperations.count(querying,entityInformation.getJavaType(),entityInformation.getCollectionName()))
                .defaultIfEmpty(0L);
    }

    /**
     * This matches documents whose key field equals any element of values, using $in. No Qo is
     * involved, so it always queries; an empty list matches no documents.
     */
    public Flux<T> findAllByValues(String key, List<?> values) {
        Criteria criteria = Criteria.where(key).in(values);
        Query query = new Query(criteria);
        return mongoOperations.find(query,entityInformation.getJavaType(),entityInformation.getCollectionName());
    }

    /**
     * When the Qo yields no query, the result is false rather than an empty Mono.
     */
    public Mono<Boolean> exists(Qo<T> query) {
        return Mono.justOrEmpty(getQuery(query))
                .flatMap(querying -> mongoOperations.exists(querying,entityInformation.getJavaType(),entityInformation.getCollectionName()))
                .defaultIfEmpty(false);
    }

    /**
     * Removes all matching documents, drops the removal result and completes empty once removal
     * finishes. If the Qo yields no query, nothing is removed.
     */
    public Mono<Void> deleteAll(Qo<T> qo) {
        return Mono.justOrEmpty(getQuery(qo))
                .flatMap(querying -> mongoOperations.remove(querying,entityInformation.getJavaType(),entityInformation.getCollectionName()))
                .then(Mono.empty());
    }

    /**
     * Every Qo-based method here goes through this call, which hands the entity information to the
     * Qo.
     */
    private Optional<Query> getQuery(Qo<T> qo) {
        return qo.getQuery(entityInformation);
    }

    @Override
    public MongoEntityInformation<T, String> getEntityInformation() {
        return entityInformation;
    }

}
