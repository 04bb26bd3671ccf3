/*
 * Supplies the Spring relational Criteria adaptor and the query converter built on it, and claims
 * only entities whose information is relational. Each getter returns the same instance for the
 * life of the factory.
 */
package dev.miretec.framework.r2dbc.query;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.query.spi.QueryFactory;
import dev.miretec.framework.query.spi.adaptor.CriteriaAdaptor;
import dev.miretec.framework.query.spi.converter.QueryConverter;
import dev.miretec.framework.r2dbc.query.adaptor.R2dbcCriteriaAdaptor;
import dev.miretec.framework.r2dbc.query.converter.R2dbcQueryConverter;

import org.springframework.data.relational.core.query.Criteria;
import org.springframework.data.relational.core.query.Query;
import org.springframework.data.relational.repository.query.RelationalEntityInformation;
import org.springframework.data.repository.core.EntityInformation;

public class R2dbcQueryFactory implements QueryFactory<Criteria, org.springframework.data.relational.core.query.Query> {
    private final CriteriaAdaptor<Criteria> adaptor = new R2dbcCriteriaAdaptor();
    /**
     * Declared after the adaptor because its initializer uses it, and Java runs field initializers
     * in textual order.
     */
    private final QueryConverter<org.springframework.data.relational.core.query.Query> converter = new R2dbcQueryConverter(adaptor);

    @Override
    public boolean supports(EntityInformation<? extends Domain, String> entity) {
        // Any other kind of entity information, or null, yields false.
        return entity instanceof RelationalEntityInformation;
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
