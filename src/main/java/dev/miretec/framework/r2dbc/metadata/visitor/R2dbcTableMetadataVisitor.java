/*
 * Runs the handler over every association, collection and relation reference in an entity's table
 * metadata. It combines the handler's signals into one Mono that emits the entity once all of them
 * have emitted. The visitor holds state: enter stores the metadata and a property accessor over
 * the entity, the three visit methods read both, and getResult hands out the combined Mono. Until
 * enter sees metadata with associations, the result is just the entity itself.
 */
package dev.miretec.framework.r2dbc.metadata.visitor;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.r2dbc.metadata.R2dbcTableMetadata;
import dev.miretec.framework.r2dbc.metadata.reference.R2dbcAssociation;
import dev.miretec.framework.r2dbc.metadata.reference.R2dbcCollection;
import dev.miretec.framework.r2dbc.metadata.reference.R2dbcRelation;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.data.mapping.PersistentEntity;
import org.springframework.data.mapping.PersistentPropertyAccessor;

import reactor.core.publisher.Mono;

/**
 * R2dbc表元数据访问器
 */
public final class R2dbcTableMetadataVisitor implements MetadataVisitor {
    private final Domain entity;
    private final MetadataHandler handler;
    /**
     * Each enter that finds associations replaces this, so only the signals of the last such table
     * are kept.
     */
    private Mono<Domain> result;
    private PersistentPropertyAccessor<Domain> accessor;
    private R2dbcTableMetadata metadata;

    public R2dbcTableMetadataVisitor(Domain entity, MetadataHandler handler) {
        this.entity = entity;
        this.handler = handler;
        this.result = Mono.just(entity);
    }

    @Override
    public void enter(R2dbcTableMetadata metadata) {
        if (!metadata.hasAssociation()) return;
        // Both fields must be set before the streams below are collected, because the handler
        // calls run lazily during collect and read them.
        this.metadata = metadata;
        PersistentEntity<?, ?> persistentEntity = metadata.getEntity();
        this.accessor = persistentEntity.getPropertyAccessor(entity);

        // 收集各关联处理的信号，全部完成后返回实体
        List<Mono<Domain>> signals = Stream.of(visitAssociations(), visitCollections(), visitRelations())
                .flatMap(Function.identity())
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        // Mono.zip emits only when every signal has emitted. If any signal completes empty, the
        // result completes empty, and an error in any signal fails the result.
        if (CollectionUtils.isNotEmpty(signals)) {
            this.result = Mono.zip(signals, objs -> entity);
        }
    }

    private Stream<Mono<Domain>> visitAssociations() {
        List<R2dbcAssociation> associations = metadata.getAssociations();
        if (CollectionUtils.isNotEmpty(associations)) {
            return associations.stream()
                    .map(association -> handler.handleAssociation(association, accessor));
        }
        return Stream.empty();
    }

    private Stream<Mono<Domain>> visitCollections() {
        List<R2dbcCollection> collections = metadata.getCollections();
        if (CollectionUtils.isNotEmpty(collections)) {
            return collections.stream()
                    .map(collection -> handler.handleCollection(collection, accessor));
        }
        return Stream.empty();
    }

    private Stream<Mono<Domain>> visitRelations() {
        List<R2dbcRelation> relations = metadata.getRelations();
        if (CollectionUtils.isNotEmpty(relations)) {
            return relations.stream()
                    .map(relation -> handler.handleRelation(relation, accessor));
        }
        return Stream.empty();
    }

    public Mono<Domain> getResult() {
        return result;
    }
}
