package dev.miretec.framework.query.spi.converter;

import dev.miretec.framework.query.Query;

/**
 * Converts a framework Query into the native query of a store.
 *
 * @param <Q> native query type
 */
public interface QueryConverter<Q> {

    /**
     * Every part of query may be null, so each must be checked before it is used.
     */
    Q convert(Query query);
}
