/*
 * Callbacks the table metadata visitor invokes for each association, collection and relation
 * reference of an entity, each given an accessor over that entity's persistent properties.
 */
package dev.miretec.framework.r2dbc.metadata.visitor;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.r2dbc.metadata.reference.R2dbcAssociation;
import dev.miretec.framework.r2dbc.metadata.reference.R2dbcCollection;
import dev.miretec.framework.r2dbc.metadata.reference.R2dbcRelation;

import org.springframework.data.mapping.PersistentPropertyAccessor;
import org.springframework.lang.Nullable;

import reactor.core.publisher.Mono;

public interface MetadataHandler {
    /**
     * Returning null means there is nothing to wait for; the visitor drops null signals before
     * zipping the rest.
     */
    @Nullable
    Mono<Domain> handleAssociation(R2dbcAssociation association, PersistentPropertyAccessor<Domain> accessor);

    @Nullable
    Mono<Domain> handleCollection(R2dbcCollection collection, PersistentPropertyAccessor<Domain> accessor);

    @Nullable
    Mono<Domain> handleRelation(R2dbcRelation relation, PersistentPropertyAccessor<Domain> accessor);
}
