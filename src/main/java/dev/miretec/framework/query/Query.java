package dev.miretec.framework.query;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

import org.springframework.data.domain.Example;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * Store-neutral query: conditions come from the example, or else from the definition. Any part may
 * be null; a QueryConverter turns it into the store's own query.
 */
@Getter
@Builder
public class Query {

    private final Sort sort;

    private final Pageable pageable;

    /**
     * Fields to load; null or empty loads whole entities.
     */
    private final List<String> fields;

    private final Example<?> example;

    /**
     * Conditions come from QueryDefinition.build, which returns null when nothing was added, so an
     * empty definition adds no condition.
     */
    private final QueryDefinition definition;
}
