/*
 * Loads and stores an entity's links to other tables around each read and save. After a row is
 * read, the entity's table metadata is walked by a visitor that calls back into handleAssociation,
 * handleCollection or handleRelation here, once for each linked field. The visitor's result is
 * what the read emits. After a save, every join-table relation is rewritten one after another, and
 * the saved entity is then emitted unchanged. Target entities are always read through their own
 * DefaultReactiveRepository, which is found by entity type in a Repositories registry that is
 * built once, on first use.
 */
package dev.miretec.framework.r2dbc.config.callback;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.r2dbc.metadata.R2dbcMetadataManager;
import dev.miretec.framework.r2dbc.metadata.R2dbcTableMetadata;
import dev.miretec.framework.r2dbc.metadata.reference.R2dbcAssociation;
import dev.miretec.framework.r2dbc.metadata.reference.R2dbcCollection;
import dev.miretec.framework.r2dbc.metadata.reference.R2dbcRelation;
import dev.miretec.framework.r2dbc.metadata.visitor.MetadataHandler;
import dev.miretec.framework.r2dbc.metadata.visitor.R2dbcTableMetadataVisitor;
import dev.miretec.framework.repository.DefaultReactiveRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.reactivestreams.Publisher;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.data.mapping.PersistentEntity;
import org.springframework.data.mapping.PersistentPropertyAccessor;
import org.springframework.data.r2dbc.mapping.OutboundRow;
import org.springframework.data.r2dbc.mapping.event.AfterConvertCallback;
import org.springframework.data.r2dbc.mapping.event.AfterSaveCallback;
import org.springframework.data.relational.core.sql.SqlIdentifier;
import org.springframework.data.repository.support.Repositories;
import org.springframework.data.util.CastUtils;
import org.springframework.lang.NonNull;
import org.springframework.r2dbc.core.DatabaseClient;
import org.springframework.util.function.SingletonSupplier;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Fields marked with Association (e.g. a user's roles and departments) are no columns: after a row
 * is read they are filled through the table metadata visitor, and the entity is emitted once all
 * are loaded; after a save, the join rows of each relation given a value are written anew.
 * Targets are read through their repositories, join tables through the database client.
 */
public class R2dbcAssociationCallback implements AfterConvertCallback<Domain>, AfterSaveCallback<Domain>, MetadataHandler {

    private final R2dbcMetadataManager metadataManager;

    private final DatabaseClient databaseClient;

    /**
     * Looked up on first use, when every repository bean can be created.
     */
    private final SingletonSupplier<Repositories> repositories;

    /**
     * Adapts the private repository lookup to the RepositoryProvider shape that the three handlers
     * call.
     */
    private final RepositoryProvider provider = this::repository;

    public R2dbcAssociationCallback(R2dbcMetadataManager metadataManager, DatabaseClient databaseClient,
                                    ListableBeanFactory beanFactory) {
        this.metadataManager = metadataManager;
        this.databaseClient = databaseClient;
        this.repositories = SingletonSupplier.of(() -> new Repositories(beanFactory));
    }

    @NonNull
    @Override
    public Publisher<Domain> onAfterConvert(@NonNull Domain entity, @NonNull SqlIdentifier table) {
        // Metadata is chosen by the runtime class, so a subclass gets its own metadata rather than
        // that of the declared type.
        R2dbcTableMetadata metadata = metadataManager.getMetadata(entity.getClass());
        // The visitor is given this object as its MetadataHandler, so each linked field it meets
        // is routed back to one of the handle methods below.
        R2dbcTableMetadataVisitor visitor = new R2dbcTableMetadataVisitor(entity, this);
        metadata.visit(visitor);
        return visitor.getResult();
    }

    @NonNull
    @Override
    public Publisher<Domain> onAfterSave(@NonNull Domain entity, @NonNull OutboundRow outboundRow, @NonNull SqlIdentifier table) {
        // concatMap runs the relations one at a time in metadata order, so the join-table
        // statements of two relations never interleave. An entity with no relations is emitted at
        // once.
        return Flux.fromIterable(metadataManager.getMetadata(entity.getClass()).getRelations())
                .concatMap(relation -> saveRelation(entity, relation))
                .then(Mono.just(entity));
    }

    /**
     * A null field leaves the join rows as they are, as a selective update does.
     */
    private Mono<Void> saveRelation(Domain entity, R2dbcRelation relation) {
        // Only a null field means "leave as is". An empty collection is not null, so it deletes
        // every join row and inserts none.
        Object value = relation.getAccessor().get(entity);
        if (null == value) {
            return Mono.empty();
        }
        // A single target is wrapped as a one-element collection, so single and multi-valued
        // relations take the same path.
        Collection<?> targets = value instanceof Collection<?> collection ? collection : Collections.singleton(value);
        String table = relation.getTableName();
        // Replaces the entity's join rows: first every row holding its id is deleted, then one row
        // is inserted per target. Example: a user u1 with roles [a, b] gives DELETE ... WHERE
        // field = u1, then INSERT (u1, a) and INSERT (u1, b). Targets without an id are dropped,
        // and each element must be a Domain or the cast fails.
        return databaseClient.sql("DELETE FROM " + table + " WHERE " + relation.getField() + " = :id")
                .bind("id", entity.getId()).then()
                .thenMany(Flux.fromIterable(targets).map(target -> ((Domain) target).getId()).filter(Objects::nonNull))
                .concatMap(targetId -> databaseClient.sql("INSERT INTO " + table + " (" + relation.getField() + ", "
                                + relation.getForeignField() + ") VALUES (:id, :target)")
                        .bind("id", entity.getId()).bind("target", targetId).then())
                .then();
    }

    @Override
    public Mono<Domain> handleAssociation(R2dbcAssociation association, PersistentPropertyAccessor<Domain> accessor) {
        Domain entity = accessor.getBean();
        // Throws IllegalStateException, through the repository lookup, when the target type has no
        // repository.
        DefaultReactiveRepository<Domain> repository = provider.get(association.getEntity());
        Mono<Domain> target;
        if (association.isInner()) {
            // This entity holds the target's id.
            Object id = accessor.getProperty(association.getField());
            if (null == id) {
                return null;
            }
            // The stored id is turned into a String, as every DefaultReactiveRepository is keyed
            // by String.
            target = repository.findById(String.valueOf(id));
        } else {
            // The target holds this entity's id.
            target = repository.findAllByValues(association.getField().getName(), Collections.singletonList(entity.getId())).next();
        }
        // When no target is found, the entity is emitted with the field left untouched, so the
        // visitor still gets a value.
        return target.map(value -> association.getAccessor().set(entity, value)).defaultIfEmpty(entity);
    }

    @Override
    public Mono<Domain> handleCollection(R2dbcCollection collection, PersistentPropertyAccessor<Domain> accessor) {
        Domain entity = accessor.getBean();
        DefaultReactiveRepository<Domain> repository = provider.get(collection.getEntity());
        // collectList always emits, even for no matches, so the field is set to an empty list
        // rather than left null.
        return repository.findAllByValues(collection.getField().getName(), Collections.singletonList(entity.getId()))
                .collectList()
                .map(values -> collection.getAccessor().set(entity, values));
    }

    @Override
    public Mono<Domain> handleRelation(R2dbcRelation relation, PersistentPropertyAccessor<Domain> accessor) {
        Domain entity = accessor.getBean();
        DefaultReactiveRepository<Domain> repository = provider.get(relation.getEntity());
        // Table and column names come from the annotation; the id is bound as a parameter.
        String sql = "SELECT " + relation.getForeignField() + " FROM " + relation.getTableName()
                + " WHERE " + relation.getField() + " = :id";
        // Reads the first column of each join row as a String id. The targets are then fetched in
        // one findAllById call, so their order follows the repository, not the join table. No join
        // rows yields an empty list.
        return databaseClient.sql(sql).bind("id", entity.getId())
                .map(row -> row.get(0, String.class))
                .all()
                .collectList()
                .flatMap(ids -> repository.findAllById(ids).collectList())
                .map(values -> relation.getAccessor().set(entity, values));
    }

    private <T extends Domain, R extends DefaultReactiveRepository<T>> R repository(PersistentEntity<?, ?> entity) {
        // The repository is found by the entity's Java type, and the cast to the caller's
        // repository type is unchecked.
        return CastUtils.cast(repositories.obtain().getRepositoryFor(entity.getType())
                .orElseThrow(() -> new IllegalStateException("No repository for " + entity.getType().getName())));
    }
}
