/*
 * Contract for looking up relational table metadata by domain class.
 */
package dev.miretec.framework.r2dbc.metadata;

import dev.miretec.framework.domain.base.Domain;

public interface R2dbcMetadataManager {
    R2dbcTableMetadata getMetadata(Class<? extends Domain> domainClass);
}
