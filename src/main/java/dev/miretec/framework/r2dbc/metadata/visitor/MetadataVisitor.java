/*
 * Narrows Spring's SQL Visitor to table metadata: the generic enter passes R2dbcTableMetadata
 * segments to the typed enter and ignores every other segment.
 */
package dev.miretec.framework.r2dbc.metadata.visitor;

import dev.miretec.framework.r2dbc.metadata.R2dbcTableMetadata;

import org.springframework.data.relational.core.sql.Visitable;
import org.springframework.data.relational.core.sql.Visitor;
import org.springframework.lang.NonNull;

public interface MetadataVisitor extends Visitor {
    void enter(R2dbcTableMetadata metadata);

    @Override
    default void enter(@NonNull Visitable segment) {
        if (segment instanceof R2dbcTableMetadata) {
            enter((R2dbcTableMetadata) segment);
        }
    }
}
