package dev.miretec.framework.query.spi;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.query.spi.adaptor.CriteriaAdaptor;
import dev.miretec.framework.query.spi.converter.QueryConverter;

import org.springframework.data.repository.core.EntityInformation;

/**
 * One store's query support: which entities it serves, its converter and its criteria adaptor.
 * Instances become visible to Qo and ReactiveEntityOperations through {@link QueryFactories}.
 *
 * @param <C> criteria type
 * @param <Q> native query type
 */
public interface QueryFactory<C, Q> {

    /**
     * QueryFactories.find asks factories in registration order, so when answers overlap, the first
     * registered factory handles the entity.
     */
    boolean supports(EntityInformation<? extends Domain, String> entity);

    QueryConverter<Q> getConverter();

    CriteriaAdaptor<C> getAdaptor();
}
