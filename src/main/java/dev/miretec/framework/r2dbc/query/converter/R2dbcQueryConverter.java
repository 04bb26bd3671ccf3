/*
 * Turns a framework query into a Spring Data R2DBC Query that always carries a filter excluding
 * rows whose delete column is true. Row conditions come from the query's Example when it maps to
 * criteria, otherwise from its definition built through the CriteriaAdaptor. Sort, paging and a
 * column list are then added only when present. The example mapper is created once, on the first
 * conversion that uses an Example.
 */
package dev.miretec.framework.r2dbc.query.converter;

import dev.miretec.framework.context.SpringContext;
import dev.miretec.framework.query.spi.adaptor.CriteriaAdaptor;
import dev.miretec.framework.query.spi.converter.QueryConverter;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.data.domain.Example;
import org.springframework.data.r2dbc.mapping.R2dbcMappingContext;
import org.springframework.data.relational.core.query.Criteria;
import org.springframework.data.relational.core.query.Query;
import org.springframework.data.relational.repository.query.RelationalExampleMapper;
import org.springframework.util.function.SingletonSupplier;

@Slf4j
public class R2dbcQueryConverter implements QueryConverter<Query> {
    /**
     * Receives the query definition's build call so the definition produces Spring Relational
     * Criteria.
     */
    private final CriteriaAdaptor<Criteria> adaptor;
    // resolved lazily, the mapping context bean is looked up on first use
    private final SingletonSupplier<RelationalExampleMapper> exampleMapper =
            SingletonSupplier.of(R2dbcQueryConverter::getExampleMapper);

    public R2dbcQueryConverter(CriteriaAdaptor<Criteria> adaptor) {
        this.adaptor = adaptor;
    }

    /**
     * Needs the Spring context to hold an R2dbcMappingContext bean before the first example
     * conversion, because the SingletonSupplier calls this only then.
     */
    private static RelationalExampleMapper getExampleMapper() {
        return new RelationalExampleMapper(SpringContext.getBean(R2dbcMappingContext.class));
    }

    @Override
    public Query convert(dev.miretec.framework.query.Query query) {
        // Every converted query starts from this soft-delete filter, so even a query with no
        // conditions returns only rows not marked deleted.
        Criteria condition = Criteria.where("delete").not(true);
        Criteria criteria = getCriteria(query);
        if (null != criteria) {
            condition = condition.and(criteria);
        }
        // Fully qualified because the framework's own Query type, the method parameter, shares the
        // simple name.
        org.springframework.data.relational.core.query.Query result = org.springframework.data.relational.core.query.Query.query(condition);
        if (null != query.getSort()) {
            result = result.sort(query.getSort());
        }
        if (null != query.getPageable()) {
            result = result.with(query.getPageable());
        }
        // An empty or null field list leaves the column list unset, so all columns are selected.
        if (CollectionUtils.isNotEmpty(query.getFields())) {
            result = result.columns(query.getFields());
        }
        return result;
    }

    /**
     * An Example wins over a definition; an Example that maps to no criteria falls through to the
     * definition, and null means only the delete filter applies.
     */
    private Criteria getCriteria(dev.miretec.framework.query.Query query) {
        if (null != query.getExample()) {
            Optional<Criteria> optional = ofExample(query.getExample());
            if (optional.isPresent()) {
                return optional.get();
            }
        }
        if (null != query.getDefinition()) {
            return query.getDefinition().build(adaptor);
        }
        return null;
    }

    /**
     * The mapper returns a CriteriaDefinition; the cast assumes it is a Criteria, which the and
     * call in convert requires.
     */
    private Optional<Criteria> ofExample(Example<?> example) {
        return exampleMapper.obtain().getMappedExample(example)
                .getCriteria().map(cd -> (Criteria) cd);
    }

}
