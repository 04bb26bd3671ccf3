/*
 * Reactive R2DBC repository for Domain entities with String ids that runs framework Qo queries.
 * Each Qo method turns the Qo into a Query through getQuery and runs it with R2dbcEntityOperations
 * for the entity's Java type. When the Qo yields no Query, the methods fall back to empty results,
 * zero, false or an empty page. The query methods also put the Qo into the Reactor context under
 * Qo.KEY.
 */
package dev.miretec.framework.r2dbc.repository.impl;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.base.Qo;
import dev.miretec.framework.repository.DefaultReactiveRepository;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Publisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.r2dbc.convert.R2dbcConverter;
import org.springframework.data.r2dbc.core.R2dbcEntityOperations;
import org.springframework.data.r2dbc.repository.support.SimpleR2dbcRepository;
import org.springframework.data.relational.core.query.Criteria;
import org.springframework.data.relational.core.query.Query;
import org.springframework.data.relational.repository.query.RelationalEntityInformation;
import org.springframework.data.repository.core.EntityInformation;
import org.springframework.data.support.ReactivePageableExecutionUtils;
import org.springframework.lang.NonNull;
import org.springframework.util.Assert;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class QueryingR2dbcReactiveRepository<T extends Domain> extends SimpleR2dbcRepository<T, String> implements DefaultReactiveRepository<T> {
    /**
     * Also returned by getEntityInformation, so callers see the relational variant with table
     * details.
     */
    private final RelationalEntityInformation<T, String> entity;

    private final R2dbcEntityOperations entityOperations;

    public QueryingR2dbcReactiveRepository(RelationalEntityInformation<T, String> entity, R2dbcEntityOperations entityOperations, R2dbcConverter r2dbcConverter) {
        super(entity, entityOperations, r2dbcConverter);
        this.entity = entity;
        this.entityOperations = entityOperations;
    }

    public Mono<T> findByName(String name) {
        // A null or blank name returns empty without touching the database.
        if (StringUtils.isNotBlank(name)) {
            return this.entityOperations.selectOne(Query.query(Criteria.where("name").is(name)), entity.getJavaType());
        }
        return Mono.empty();
    }

    @Override
    public Mono<T> findOne(Qo<T> query) {
        // contextWrite applies to the operators above it, so the selection can read the Qo from
        // the Reactor context under Qo.KEY.
        return getQuery(query).flatMap(querying -> this.entityOperations.selectOne(querying, entity.getJavaType()))
                .contextWrite(ctx -> ctx.put(Qo.KEY, query));
    }

    @Override
    public Flux<T> findAll(Qo<T> query) {
        return getQuery(query)
                .flatMapMany(querying -> this.entityOperations.select(querying, entity.getJavaType()))
                .contextWrite(ctx -> ctx.put(Qo.KEY, query));
    }

    public Flux<T> findAll(Qo<T> query, Sort sort) {
        return getQuery(query)
                .flatMapMany(querying -> this.entityOperations.select(querying.sort(sort), entity.getJavaType()))
                .contextWrite(ctx -> ctx.put(Qo.KEY, query));

    }

    public Mono<Page<T>> findAll(Qo<T> query, Pageable pageable) {
        return getQuery(query)
                .flatMap(querying -> this.entityOperations
                        .select(querying.with(pageable), this.entity.getJavaType())
                        .collectList()
                        .flatMap(list -> ReactivePageableExecutionUtils
                                .getPage(list, pageable, this.count(query))))
                .defaultIfEmpty(Page.empty())
                .contextWrite(ctx -> ctx.put(Qo.KEY, query));
    }

    public Mono<Long> count(Qo<T> query) {
        return getQuery(query)
                .flatMap(querying -> this.entityOperations.count(querying, entity.getJavaType()))
                .defaultIfEmpty(0L);
    }

    public Flux<T> findAllByValues(String key, List<?> values) {
        // key is used as the column name and values go into an IN condition; no soft-delete filter
        // is added here.
        return this.entityOperations.select(Query.query(Criteria.where(key).in(values)), this.entity.getJavaType());
    }

    public Mono<Boolean> exists(Qo<T> query) {
        return getQuery(query)
                .flatMap(querying -> this.entityOperations.exists(querying, this.entity.getJavaType()))
                .defaultIfEmpty(false);
    }

    public Mono<Void> deleteAll(Qo<T> query) {
        return getQuery(query)
                .flatMap(querying -> this.entityOperations.delete(querying, this.entity.getJavaType()))
                .then(Mono.empty());
    }

    @Override
    @NonNull
    public <S extends T> Mono<S> insert(@NonNull S entity) {
        Assert.notNull(entity, "Entity must not be null!");
        // Goes straight to an INSERT instead of save's new-or-existing check, so an entity with an
        // id already present fails rather than updating.
        return this.entityOperations.insert(entity);
    }

    public <S extends T> Flux<S> insert(Iterable<S> entities) {
        Assert.notNull(entities, "Objects to save must not be null!");
        // concatMap runs inserts one at a time, so results keep the input order.
        return Flux.fromIterable(entities).concatMap(this::insert);
    }

    public <S extends T> Flux<S> insert(Publisher<S> entities) {
        Assert.notNull(entities, "The given Publisher of entities must not be null!");
        // flatMap may run inserts concurrently, so results can arrive in a different order than
        // the input.
        return Flux.from(entities).flatMap(this::insert);
    }

    @Override
    public EntityInformation<T, String> getEntityInformation() {
        return entity;
    }

    private Mono<Query> getQuery(Qo<T> qo) {
        // justOrEmpty turns a null Query into an empty Mono, which is what triggers the fallback
        // values above.
        return Mono.justOrEmpty(qo.getQuery(this.entity));
    }

    public RelationalEntityInformation<T, String> getEntity() {
        return this.entity;
    }
}
