/*
 * StatementMapper that currently only forwards the dialect, render context, update mapper and
 * mapping context to DefaultStatementMapper and adds no behavior of its own. It sits in Spring
 * Data R2DBC's core package because DefaultStatementMapper is package-private and can only be
 * extended from there.
 */
package org.springframework.data.r2dbc.core;

import org.springframework.data.mapping.context.MappingContext;
import org.springframework.data.r2dbc.dialect.R2dbcDialect;
import org.springframework.data.r2dbc.query.UpdateMapper;
import org.springframework.data.relational.core.mapping.RelationalPersistentEntity;
import org.springframework.data.relational.core.mapping.RelationalPersistentProperty;
import org.springframework.data.relational.core.sql.render.RenderContext;

public class PredefinedStatementMapper extends DefaultStatementMapper {
    public PredefinedStatementMapper(R2dbcDialect dialect, RenderContext renderContext,
                                     UpdateMapper updateMapper,
                                     MappingContext<RelationalPersistentEntity<?>, ? extends RelationalPersistentProperty> mappingContext) {
        super(dialect, renderContext, updateMapper, mappingContext);
    }
}
