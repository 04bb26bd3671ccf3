/*
 * Wires the reactive relational store together as one chain of beans. The database client's
 * connection factory decides the SQL dialect, the dialect and the additional converters make the
 * custom conversions, and their simple type holder feeds the mapping context. The metadata manager
 * reads that same mapping context, and the association callback reads the metadata to fill and
 * store linked rows. The entity template writes through the custom data access strategy, the
 * framework's entity operations wrap it, and the query factory is both a bean and entered in the
 * static QueryFactories registry. The auditor callback runs before rows are converted.
 */
package dev.miretec.framework.r2dbc.config;

import dev.miretec.framework.query.spi.QueryFactories;
import dev.miretec.framework.r2dbc.config.callback.R2dbcAssociationCallback;
import dev.miretec.framework.r2dbc.config.callback.R2dbcReactiveAuditorCallback;
import dev.miretec.framework.r2dbc.config.mapping.AdditionalConverters;
import dev.miretec.framework.r2dbc.config.mapping.FullReactiveDataAccessStrategy;
import dev.miretec.framework.r2dbc.metadata.R2dbcMetadataManager;
import dev.miretec.framework.r2dbc.metadata.impl.SimpleR2dbcMetadataManager;
import dev.miretec.framework.r2dbc.operations.R2dbcReactiveEntityOperations;
import dev.miretec.framework.r2dbc.query.R2dbcQueryFactory;
import dev.miretec.framework.r2dbc.repository.factory.DefaultReactiveRepositoryFactoryBean;
import dev.miretec.framework.relational.mapping.Association;
import dev.miretec.framework.repository.ReactiveEntityOperations;

import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.r2dbc.config.EnableR2dbcAuditing;
import org.springframework.data.mapping.model.Property;
import org.springframework.data.mapping.model.SimpleTypeHolder;
import org.springframework.data.r2dbc.convert.R2dbcConverter;
import org.springframework.data.r2dbc.convert.R2dbcCustomConversions;
import org.springframework.data.r2dbc.core.R2dbcEntityOperations;
import org.springframework.data.r2dbc.core.R2dbcEntityTemplate;
import org.springframework.data.r2dbc.dialect.DialectResolver;
import org.springframework.data.r2dbc.mapping.R2dbcMappingContext;
import org.springframework.data.r2dbc.repository.config.EnableR2dbcRepositories;
import org.springframework.data.relational.RelationalManagedTypes;
import org.springframework.data.relational.core.mapping.BasicRelationalPersistentProperty;
import org.springframework.data.relational.core.mapping.DefaultNamingStrategy;
import org.springframework.data.relational.core.mapping.NamingStrategy;
import org.springframework.data.relational.core.mapping.RelationalPersistentEntity;
import org.springframework.data.relational.core.mapping.RelationalPersistentProperty;
import org.springframework.r2dbc.core.DatabaseClient;

/**
 * The relational store, active only when spring.r2dbc.url is set: the entity template writes
 * through FullReactiveDataAccessStrategy with the additional converters, the framework's
 * repositories are built by its factory bean, auditing is on, and rows read get their
 * associations loaded. Boot's own R2DBC beans of the same types back off.
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty("spring.r2dbc.url")
@EnableR2dbcRepositories(
        repositoryFactoryBeanClass = DefaultReactiveRepositoryFactoryBean.class,
        basePackages = "dev.miretec.framework.*.repository"
)
@EnableR2dbcAuditing
public class R2dbcDataConfig {

    @Bean
    public R2dbcCustomConversions r2dbcCustomConversions(DatabaseClient databaseClient) {
        // The dialect is resolved from the live connection factory, so the dialect's own simple
        // types and converters come first and AdditionalConverters.ADDING_CONVERTERS are added to
        // them. DialectResolver fails when no dialect is known for the driver, and then startup
        // fails with it.
        return R2dbcCustomConversions.of(DialectResolver.getDialect(databaseClient.getConnectionFactory()),
                AdditionalConverters.ADDING_CONVERTERS);
    }

    /**
     * As Boot's, but fields marked with Association are no columns (the association callback
     * fills them), and identifiers are quoted, as columns such as Department's primary are
     * reserved words.
     */
    @Bean
    public R2dbcMappingContext r2dbcMappingContext(ObjectProvider<NamingStrategy> namingStrategy,
                                                   R2dbcCustomConversions conversions, RelationalManagedTypes managedTypes) {
        // When no NamingStrategy bean exists, the default strategy maps property names to column
        // names.
        R2dbcMappingContext context = new R2dbcMappingContext(namingStrategy.getIfAvailable(() -> DefaultNamingStrategy.INSTANCE)) {
            @Override
            protected RelationalPersistentProperty createPersistentProperty(Property property, RelationalPersistentEntity<?> owner,
                                                                            SimpleTypeHolder simpleTypeHolder) {
                // Builds the same property as the base class would, through an anonymous subclass,
                // so that only transience changes.
                BasicRelationalPersistentProperty persistent = new BasicRelationalPersistentProperty(property, owner,
                        simpleTypeHolder, getNamingStrategy()) {
                    @Override
                    public boolean isTransient() {
                        // A transient property is left out when a row is written and when a row is
                        // read into the entity, so an Association field never needs a column of
                        // its own.
                        return super.isTransient() || isAnnotationPresent(Association.class);
                    }
                };
                // Copies the context's defaults, such as the forced quoting set below, onto each
                // property made here. Without this call, the overridden creation would skip them.
                applyDefaults(persistent);
                return persistent;
            }
        };
        context.setForceQuote(true);
        // Must be the holder of the conversions bean, so types that have a converter are mapped as
        // single values and not as nested entities.
        context.setSimpleTypeHolder(conversions.getSimpleTypeHolder());
        // Gives the context the entity classes known up front, so they are mapped before the first
        // query.
        context.setManagedTypes(managedTypes);
        return context;
    }

    /**
     * Named as the repositories' default entity operations reference.
     */
    @Bean
    public R2dbcEntityTemplate r2dbcEntityTemplate(DatabaseClient databaseClient, R2dbcConverter converter) {
        // The strategy is built over the converter of the mapping context above, with the dialect
        // resolved the same way as for the conversions, so reads and writes use the same type
        // mapping.
        return new R2dbcEntityTemplate(databaseClient, new FullReactiveDataAccessStrategy(
                DialectResolver.getDialect(databaseClient.getConnectionFactory()), converter));
    }

    @Bean
    public ReactiveEntityOperations r2dbcReactiveEntityOperations(R2dbcEntityOperations r2dbcEntityOperations) {
        // The injected R2dbcEntityOperations is the template above, so framework queries run
        // through the same data access strategy.
        return new R2dbcReactiveEntityOperations(r2dbcEntityOperations);
    }

    /**
     * Makes Qo queries on relational entities find their converter.
     */
    @Bean
    public R2dbcQueryFactory r2dbcQueryFactory() {
        // register hands back its argument, so this one instance is both the bean and the registry
        // entry. ReactiveEntityOperations.toNative looks the factory up in that registry.
        return QueryFactories.register(new R2dbcQueryFactory());
    }

    @Bean
    public R2dbcMetadataManager r2dbcMetadataManager(R2dbcMappingContext r2dbcMappingContext) {
        // Built over the same mapping context, so the metadata sees the same entities and
        // properties as the template.
        return new SimpleR2dbcMetadataManager(r2dbcMappingContext);
    }

    @Bean
    public R2dbcAssociationCallback r2dbcAssociationCallback(R2dbcMetadataManager metadataManager,
                                                             DatabaseClient databaseClient,
                                                             ListableBeanFactory beanFactory) {
        // The bean factory is passed, not the repositories, so repository beans are looked up only
        // when the first row is read or saved.
        return new R2dbcAssociationCallback(metadataManager, databaseClient, beanFactory);
    }

    @Bean
    public R2dbcReactiveAuditorCallback reactiveAuditorR2dbcCallback() {
        // Implementing BeforeConvertCallback is enough for Spring Data R2DBC to call it on every
        // save of a Domain entity.
        return new R2dbcReactiveAuditorCallback();
    }
}
