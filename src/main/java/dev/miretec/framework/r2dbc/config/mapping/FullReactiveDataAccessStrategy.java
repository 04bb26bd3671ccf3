/*
 * Implements the R2DBC data access strategy mostly by delegating to Spring's default strategy. It
 * builds its own FullUpdateMapper and PredefinedStatementMapper, so bind values, identifier
 * rendering and statement building go through those instead. Reading rows, column lists, table
 * names and named parameters are passed straight to the delegate. On write, getOutboundRow lets
 * the converter fill the row first, then rebinds each collection-like property as a JSON string.
 */
package dev.miretec.framework.r2dbc.config.mapping;

import dev.miretec.framework.utils.JacksonUtil;

import io.r2dbc.spi.ReadableMetadata;
import io.r2dbc.spi.Row;
import io.r2dbc.spi.RowMetadata;

import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

import org.springframework.data.r2dbc.convert.R2dbcConverter;
import org.springframework.data.r2dbc.core.DefaultReactiveDataAccessStrategy;
import org.springframework.data.r2dbc.core.PredefinedStatementMapper;
import org.springframework.data.r2dbc.core.ReactiveDataAccessStrategy;
import org.springframework.data.r2dbc.core.StatementMapper;
import org.springframework.data.r2dbc.dialect.R2dbcDialect;
import org.springframework.data.r2dbc.mapping.OutboundRow;
import org.springframework.data.r2dbc.query.FullUpdateMapper;
import org.springframework.data.r2dbc.query.UpdateMapper;
import org.springframework.data.relational.core.dialect.RenderContextFactory;
import org.springframework.data.relational.core.mapping.RelationalPersistentEntity;
import org.springframework.data.relational.core.mapping.RelationalPersistentProperty;
import org.springframework.data.relational.core.sql.SqlIdentifier;
import org.springframework.data.relational.core.sql.render.RenderContext;
import org.springframework.data.relational.domain.RowDocument;
import org.springframework.lang.NonNull;
import org.springframework.r2dbc.core.Parameter;
import org.springframework.r2dbc.core.PreparedOperation;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;

public class FullReactiveDataAccessStrategy implements ReactiveDataAccessStrategy {

    /**
     * Built from the same dialect and converter. It serves every read-side and metadata call, and
     * it supplies the mapping context for the statement mapper.
     */
    private final DefaultReactiveDataAccessStrategy delegated;

    private final R2dbcConverter converter;

    private final UpdateMapper updateMapper;

    private final StatementMapper statementMapper;

    /**
     * Create a new {@link FullReactiveDataAccessStrategy} given {@link R2dbcDialect} and {@link R2dbcConverter}.
     *
     * @param dialect   must not be {@literal null}.
     * @param converter must not be {@literal null}.
     */
    public FullReactiveDataAccessStrategy(R2dbcDialect dialect, R2dbcConverter converter) {

        Assert.notNull(dialect, "Dialect must not be null");
        Assert.notNull(converter, "RelationalConverter must not be null");

        this.delegated = new DefaultReactiveDataAccessStrategy(dialect, converter);
        RenderContextFactory factory = new RenderContextFactory(dialect);
        RenderContext renderContext = factory.createRenderContext();

        this.converter = converter;
        // The update mapper and the statement mapper share one render context, so identifiers
        // render the same way in both.
        this.updateMapper = new FullUpdateMapper(dialect, converter, renderContext);
        this.statementMapper = new PredefinedStatementMapper(dialect, renderContext, this.updateMapper,
                this.delegated.getMappingContext());

    }

    @NonNull
    @Override
    public List<SqlIdentifier> getAllColumns(@NonNull Class<?> entityType) {
        return this.delegated.getAllColumns(entityType);
    }

    @NonNull
    @Override
    public List<SqlIdentifier> getIdentifierColumns(@NonNull Class<?> entityType) {
        return this.delegated.getIdentifierColumns(entityType);
    }

    @NonNull
    @Override
    public OutboundRow getOutboundRow(@NonNull Object object) {
        Assert.notNull(object, "Entity object must not be null");
        OutboundRow row = new OutboundRow();
        // The converter fills the row first. The loop below replaces only the array and collection
        // values it wrote.
        this.converter.write(object, row);
        // getUserClass strips a proxy subclass, so the lookup finds the mapped entity. It throws
        // if the class is not a persistent entity.
        RelationalPersistentEntity<?> entity = getRequiredPersistentEntity(ClassUtils.getUserClass(object));
        for (RelationalPersistentProperty property : entity) {
            Parameter value = row.get(property.getColumnName());
            // Properties with no column in the row give null and are skipped.
            if (value != null && shouldConvertArrayValue(property, value)) {
                // For example, a List<String> tags value ["a","b"] is replaced by a String
                // parameter holding its JSON text.
                row.put(property.getColumnName(), getArrayValue(value));
            }
        }
        return row;
    }

    @NonNull
    @Override
    public Parameter getBindValue(@NonNull Parameter value) {
        // Goes through FullUpdateMapper, not the delegate, so bind values follow the same rules
        // used when building statements.
        return this.updateMapper.getBindValue(value);
    }

    @NonNull
    @Override
    public <T> BiFunction<Row, RowMetadata, T> getRowMapper(@NonNull Class<T> typeToRead) {
        return this.delegated.getRowMapper(typeToRead);
    }

    @NonNull
    @Override
    public RowDocument toRowDocument(@NonNull Class<?> type, @NonNull io.r2dbc.spi.Readable row,
                                     @NonNull Iterable<? extends ReadableMetadata> metadata) {
        return this.delegated.toRowDocument(type, row, metadata);
    }

    @NonNull
    @Override
    public SqlIdentifier getTableName(@NonNull Class<?> type) {
        return this.delegated.getTableName(type);
    }

    @NonNull
    @Override
    public PreparedOperation<?> processNamedParameters(@NonNull String query, @NonNull NamedParameterProvider parameterProvider) {
        return this.delegated.processNamedParameters(query, parameterProvider);
    }

    private Parameter getArrayValue(Parameter value) {
        // A byte[] is kept as is and bound as binary, not turned into JSON.
        if (value.getType().equals(byte[].class)) {
            return value;
        }
        // If the Optional from toJson is empty, fromOrEmpty gets null and binds an empty parameter
        // typed as String.
        return Parameter.fromOrEmpty(JacksonUtil.toJson(value.getValue()).orElse(null), String.class);
    }

    @NonNull
    @Override
    public String toSql(@NonNull SqlIdentifier identifier) {
        return this.updateMapper.toSql(identifier);
    }

    /**
     * Return the {@link StatementMapper} used to construct statements.
     */
    @NonNull
    @Override
    public StatementMapper getStatementMapper() {
        return this.statementMapper;
    }

    @NonNull
    @Override
    public R2dbcConverter getConverter() {
        return converter;
    }

    private boolean shouldConvertArrayValue(RelationalPersistentProperty property, Parameter value) {

        // Only collection-like properties are rewritten. Scalar columns always keep the
        // converter's value.
        if (!property.isCollectionLike()) {
            return false;
        }

        // hasValue is checked first because getValue() can be null, and calling getClass on it
        // would throw.
        if (value.hasValue() && (value.getValue() instanceof Collection || value.getValue().getClass().isArray())) {
            return true;
        }

        // Also catches a parameter that has no value but is declared as a collection or array, so
        // it is still sent through getArrayValue.
        if (Collection.class.isAssignableFrom(value.getType()) || value.getType().isArray()) {
            return true;
        }

        return false;
    }

    private RelationalPersistentEntity<?> getRequiredPersistentEntity(Class<?> typeToRead) {
        // Uses the converter's mapping context and throws for types that are not mapped.
        return converter.getMappingContext().getRequiredPersistentEntity(typeToRead);
    }
}
