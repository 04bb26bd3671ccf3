/*
 * Turns a framework Query into a Spring Mongo Query. A filter that excludes documents whose delete
 * field is true is always applied, and the query's example or definition adds further criteria.
 * Sort, paging and the included fields are copied over only when present.
 */
package dev.miretec.framework.mongodb.query.converter;

import dev.miretec.framework.query.spi.adaptor.CriteriaAdaptor;
import dev.miretec.framework.query.spi.converter.QueryConverter;

import lombok.AllArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

@AllArgsConstructor
public class MongoQueryConverter implements QueryConverter<Query> {

    private final CriteriaAdaptor<Criteria> adaptor;

    @Override
    public Query convert(dev.miretec.framework.query.Query query) {

        // Documents with no delete field still match, because $ne true also matches when the field
        // is missing.
        Criteria condition = Criteria.where("delete").ne(true);

        Criteria criteria = getCriteria(query);
        if (null != criteria) condition = condition.andOperator(criteria);

        Query result = Query.query(condition);

        if (null != query.getSort()) result = result.with(query.getSort());

        if (null != query.getPageable()) result = result.with(query.getPageable());

        if(CollectionUtils.isNotEmpty(query.getFields())) result.fields().include(query.getFields().toArray(new String[0]));

        return result;
    }

    private Criteria getCriteria(dev.miretec.framework.query.Query query) {

        // An example takes precedence, so when both are set the definition is ignored; when
        // neither is set, only the delete filter applies.
        if (null != query.getExample()) return new Criteria().alike(query.getExample());
        else if (null != query.getDefinition()) return query.getDefinition().build(adaptor);

        return null;
    }
}
