/*
 * Runs blocking MongoDB lookups for one entity type on top of Spring Data's simple repository:
 * finds by name, by a Qo filter object and by a field's values, plus counts and existence checks.
 * The queries run through MongoOperations against the entity's Java type and collection name. Each
 * Qo method builds its Query through getQuery. When the Qo yields no query, the method returns an
 * empty Optional, an empty list, an empty page, 0 or false without touching the database.
 */
package dev.miretec.framework.mongodb.repository.impl;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.base.Qo;
import dev.miretec.framework.repository.DefaultRepository;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.repository.query.MongoEntityInformation;
import org.springframework.data.mongodb.repository.support.SimpleMongoRepository;
import org.springframework.data.support.PageableExecutionUtils;

public class DefaultRepositoryImpl<T extends Domain> extends SimpleMongoRepository<T, String> implements DefaultRepository<T> {

    private MongoOperations mongoOperations;
    private MongoEntityInformation<T, String> entityInformation;

    /**
     * The same metadata and template also go to the superclass, so inherited CRUD methods use the
     * same collection.
     */
    public DefaultRepositoryImpl(MongoEntityInformation<T, String> metadata, MongoOperations mongoOperations) {
        super(metadata, mongoOperations);
        this.mongoOperations = mongoOperations;
        this.entityInformation = metadata;
    }

    /**
     * A null or blank name skips the query. ofNullable turns a missing document into an empty
     * Optional.
     */
    public Optional<T> findByName(final String name) {
        if (StringUtils.isNotBlank(name)) {
            return Optional.ofNullable(mongoOperations.findOne(Query.query(Criteria.where("name").is(name)),entityInformation.getJavaType(),entityInformation.getCollectionName()));
        }
        return Optional.empty();
    }

    /**
     * If a query exists but matches nothing, findOne returns null, and Optional.map turns that
     * into an empty Optional.
     */
    public Optional<T> findOne(Qo<T> query) {
        return getQuery(query)
                .map(querying -> mongoOperations.findOne(querying,entityInformation.getJavaType(),entityInformation.getCollectionName()));
    }

    public Iterable<T> findAll(final Qo<T> query) {
        return getQuery(query)
                .map(querying -> mongoOperations.find(querying,entityInformation.getJavaType(),entityInformation.getCollectionName()))
                .orElse(Collections.emptyList());
    }


    public Iterable<T> findAll(final Qo<T> query, final Sort sort) {
        return getQuery(query)
                .map(querying -> mongoOperations.find(querying.with(sort), entityInformation.getJavaType(), entityInformation.getCollectionName()))
                .orElse(Collections.emptyList());
    }

    /**
     * Only the requested slice is fetched. The count supplier runs only when the total cannot be
     * taken from the slice. For example, page 0 with size 20 and 7 results gives a total of 7
     * without calling count.
     */
    public Page<T> findAll(final Qo<T> query, final Pageable pageable) {
        return getQuery(query).map(querying -> {
            List<T> queryResult = mongoOperations.find(querying.with(pageable), entityInformation.getJavaType(), entityInformation.getCollectionName());
            return PageableExecutionUtils.getPage(queryResult, pageable, () -> count(query));
        }).orElse(Page.empty());
    }

    /**
     * The count uses the full query from the Qo, not the paged one, so the page total covers all
     * matches.
     */
    public long count(final Qo<T> query) {
        return getQuery(query)
                .map(q -> mongoOperations.count(q, entityInformation.getJavaType(), entityInformation.getCollectionName()))
                .orElse(0L);
    }

    /**
     * This uses $in on the given field with no Qo and no guard, so it always queries; an empty
     * values list matches nothing.
     */
    public List<T> findAllByValues(String key, List<?> values) {
        Criteria criteria = Criteria.where(key).in(values);
        Query query = new Query(criteria);
        return mongoOperations.find(query, entityInformation.getJavaType(), entityInformation.getCollectionName());
    }

    public boolean exists(Qo<T> query) {
        return getQuery(query)
                .map(querying -> mongoOperations.exists(querying, entityInformation.getJavaType(), entityInformation.getCollectionName()))
                .orElse(false);
    }

    /**
     * All Qo-based methods, including the page count, build their Query here from the entity
     * information.
     */
    private Optional<Query> getQuery(Qo<T> qo) {
        return qo.getQuery(entityInformation);
    }

    @Override
    public MongoEntityInformation<T, String> getEntityInformation() {
        return entityInformation;
    }


}
