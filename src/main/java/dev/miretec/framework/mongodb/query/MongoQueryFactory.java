/*
 * Bundles the MongoDB pieces of the query SPI: a single criteria adaptor and a converter built on
 * that same adaptor, both handed out by the getters, plus a supports test that selects this
 * factory for Mongo-backed entity information.
 */
package dev.miretec.framework.mongodb.query;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.mongodb.query.adaptor.MongoCriteriaAdaptor;
import dev.miretec.framework.mongodb.query.converter.MongoQueryConverter;
import dev.miretec.framework.query.spi.QueryFactory;
import dev.miretec.framework.query.spi.adaptor.CriteriaAdaptor;
import dev.miretec.framework.query.spi.converter.QueryConverter;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.repository.query.MongoEntityInformation;
import org.springframework.data.repository.core.EntityInformation;

public class MongoQueryFactory implements QueryFactory<Criteria, org.springframework.data.mongodb.core.query.Query> {

    private final CriteriaAdaptor<Criteria> adaptor = new MongoCriteriaAdaptor();

    /**
     * Relies on the adaptor field already being set; field initialisers run in declaration order,
     * so swapping these two lines would pass null.
     */
    private final QueryConverter<Query> converter = new MongoQueryConverter(adaptor);

    @Override
    public boolean supports(EntityInformation<? extends Domain, String> entity) {


        return entity instanceof MongoEntityInformation;
    }

    @Override
    public QueryConverter<Query> getConverter() {

        return converter;
    }

    @Override
    public CriteriaAdaptor<Criteria> getAdaptor() {

        return adaptor;
    }
}
