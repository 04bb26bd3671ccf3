/*
 * Builds and caches table metadata for each Domain class, describing how its @Association fields
 * link to other entities. getMetadata memoizes per class; computeMetadata resolves the mapped
 * entity and passes every @Association field, including inherited ones, to a MetadataCreator. The
 * creator sorts each field into a many-to-many relation, a one-to-one association or a one-to-many
 * collection, and records it on one R2dbcTableMetadata. Keys are chosen in a fixed order: a
 * relation table first, then an explicitly named field, then a search for a matching @Reference
 * property.
 */
package dev.miretec.framework.r2dbc.metadata.impl;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.r2dbc.metadata.R2dbcMetadataManager;
import dev.miretec.framework.r2dbc.metadata.R2dbcTableMetadata;
import dev.miretec.framework.r2dbc.metadata.reference.field.FieldAccessor;
import dev.miretec.framework.relational.mapping.Association;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Consumer;
import java.util.stream.StreamSupport;

import lombok.RequiredArgsConstructor;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.core.ResolvableType;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.data.annotation.Reference;
import org.springframework.data.mapping.PersistentEntity;
import org.springframework.data.mapping.PersistentProperty;
import org.springframework.data.r2dbc.mapping.R2dbcMappingContext;

/**
 * 简单的r2dbc元数据管理器
 */
@RequiredArgsConstructor
public class SimpleR2dbcMetadataManager implements R2dbcMetadataManager {

    private final R2dbcMappingContext r2dbcMappingContext;
    /**
     * Concurrent map so threads calling getMetadata at once share one metadata instance per entity
     * class.
     */
    private final ConcurrentMap<Class<? extends Domain>, R2dbcTableMetadata> metadataStore = new ConcurrentHashMap<>();

    @Override
    public R2dbcTableMetadata getMetadata(Class<? extends Domain> entityClass) {
        // computeIfAbsent on a ConcurrentHashMap builds each entry once; if computeMetadata
        // throws, the exception reaches the caller and nothing is cached, so a later call retries.
        return metadataStore.computeIfAbsent(entityClass, this::computeMetadata);
    }

    private R2dbcTableMetadata computeMetadata(Class<? extends Domain> entityClass) {
        // The required lookup fails instead of returning null when the class is not a mapped
        // entity.
        PersistentEntity<?, ?> entity = r2dbcMappingContext.getRequiredPersistentEntity(entityClass);
        MetadataCreator creator = new MetadataCreator(entity);
        // Commons Lang walks superclasses here, so annotated fields declared on parent classes are
        // registered too.
        FieldUtils.getFieldsListWithAnnotation(entityClass, Association.class).forEach(creator);
        return creator.metadata;
    }

    /**
     * A new creator is made per computeMetadata call, so its metadata is filled by one thread
     * only.
     */
    private class MetadataCreator implements Consumer<Field> {
        private final PersistentEntity<?, ?> entity;
        private final R2dbcTableMetadata metadata;

        private MetadataCreator(PersistentEntity<?, ?> entity) {
            this.entity = entity;
            this.metadata = new R2dbcTableMetadata(entity);
        }

        @Override
        public void accept(Field field) {
            Association association = AnnotatedElementUtils.findMergedAnnotation(field, Association.class);
            // The merged lookup also resolves meta-annotations; a field yielding no annotation is
            // ignored.
            if (null == association) {
                return;
            }
            FieldAccessor accessor = FieldAccessor.of(entity.getType(), field);
            // Fields the accessor cannot reach are skipped without error.
            if (!accessor.isAvailable()) {
                return;
            }
            Class<?> type = field.getType();
            // 目标值是一个Domain实体类
            if (ClassUtils.isAssignable(type, Domain.class)) {
                PersistentEntity<?, ?> targetEntity = r2dbcMappingContext.getRequiredPersistentEntity(type);
                // A relation table wins over every other setting; field and foreignField then name
                // relation-table columns, not entity properties.
                if (StringUtils.isNotBlank(association.relationTable())) {
                    metadata.addRelation(targetEntity, association, accessor);
                    return;
                }
                if (StringUtils.isNotBlank(association.field())) {
                    // field names a property of the owning entity, so the key is read from this
                    // side and inner is true; for example, @Association(field = "customerId") on a
                    // Customer field reads Order.customerId.
                    PersistentProperty<?> property = entity.getRequiredPersistentProperty(association.field());
                    metadata.addAssociation(targetEntity, property, accessor, true);
                } else if (StringUtils.isNotBlank(association.foreignField())) {
                    // foreignField names a property of the target entity, so inner is false.
                    PersistentProperty<?> property = targetEntity.getRequiredPersistentProperty(association.foreignField());
                    metadata.addAssociation(targetEntity, property, accessor, false);
                } else {
                    // 寻找当前实体内部指向目标的@Reference字段
                    Optional<PersistentProperty<?>> inner = findInnerKey(type);
                    if (inner.isPresent()) {
                        metadata.addAssociation(targetEntity, inner.get(), accessor, true);
                    } else {
                        // 没找到自身的外键，则寻找外部@Reference字段
                        findForeignKey(targetEntity).ifPresent(foreignKey -> metadata.addAssociation(targetEntity, foreignKey, accessor, false));
                    }
                }
            } else if (ClassUtils.isAssignable(type, Collection.class)) {
                // The element type comes from the first generic argument, e.g. List<Item> gives
                // Item; a raw collection resolves to null and is skipped.
                Class<?> entityType = ResolvableType.forField(field).resolveGeneric(0);
                if (null == entityType) {
                    return;
                }
                PersistentEntity<?, ?> targetEntity = r2dbcMappingContext.getRequiredPersistentEntity(entityType);
                if (StringUtils.isNotBlank(association.relationTable())) {
                    metadata.addRelation(targetEntity, association, accessor);
                    return;
                }
                // Collections have no branch for association.field(): the key always lives on the
                // target, either named by foreignField or found as a @Reference pointing back to
                // the owner.
                if (StringUtils.isNotBlank(association.foreignField())) {
                    PersistentProperty<?> property = targetEntity.getRequiredPersistentProperty(association.foreignField());
                    metadata.addCollection(targetEntity, property, accessor);
                } else {
                    findForeignKey(targetEntity).ifPresent(foreignKey -> metadata.addCollection(targetEntity, foreignKey, accessor));
                }
            }
        }

        /**
         * 在当前实体中寻找@Reference字段的内部外键。
         * @param entityClass 目标实体类型，需可赋值给@Reference字段中的value
         */
        private Optional<PersistentProperty<?>> findInnerKey(Class<?> entityClass) {
            // The first @Reference property on the owning entity whose value is the target class
            // or one of its supertypes is returned, so property order decides between several
            // matches.
            return StreamSupport.stream(entity.getPersistentProperties(Reference.class).spliterator(), false)
                    .filter(property -> {
                        return ClassUtils.isAssignable(entityClass, property.getRequiredAnnotation(Reference.class).value());
                    }).findFirst().map(p -> (PersistentProperty<?>) p);
        }

        /**
         * 在目标实体中寻找指向当前实体的@Reference字段作为外部键。
         */
        private Optional<PersistentProperty<?>> findForeignKey(PersistentEntity<?, ?> targetEntity) {
            Class<?> ownerEntityClass = entity.getType();
            return StreamSupport.stream(targetEntity.getPersistentProperties(Reference.class).spliterator(), false)
                    .filter(property -> {
                        // Mirrors findInnerKey from the other side: it matches a target property
                        // whose @Reference value accepts the owning class.
                        return ClassUtils.isAssignable(ownerEntityClass, property.getRequiredAnnotation(Reference.class).value());
                    }).findFirst().map(p -> (PersistentProperty<?>) p);
        }
    }
}
