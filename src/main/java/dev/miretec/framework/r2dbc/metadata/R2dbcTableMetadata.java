/*
 * Holds an entity's table metadata together with three lists of its one-to-one, one-to-many and
 * many-to-many links, used for association queries. Each add method wraps its arguments with the
 * matching factory and appends the result, and hasAssociation reports whether any link was
 * recorded. Lombok @Data generates the accessors.
 */
package dev.miretec.framework.r2dbc.metadata;

import dev.miretec.framework.annotations.Property;
import dev.miretec.framework.r2dbc.metadata.reference.R2dbcAssociation;
import dev.miretec.framework.r2dbc.metadata.reference.R2dbcCollection;
import dev.miretec.framework.r2dbc.metadata.reference.R2dbcRelation;
import dev.miretec.framework.r2dbc.metadata.reference.field.FieldAccessor;
import dev.miretec.framework.relational.mapping.Association;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.data.mapping.PersistentEntity;
import org.springframework.data.mapping.PersistentProperty;
import org.springframework.data.relational.core.sql.Visitable;

/**
 * r2dbc的表的元数据对象，包含了表相关信息
 */
@Data
@Property("表的元数据，用于关联查询")
public class R2dbcTableMetadata implements Visitable {

    /**
     * Only the entity is set here, and the three lists start empty from their initializers.
     * Because this constructor is explicit, Lombok generates no other constructor.
     */
    public R2dbcTableMetadata(PersistentEntity<?, ?> entity) {
        this.entity = entity;
    }

    @Property("表实体信息")
    private PersistentEntity<?, ?> entity;

    @Property("一对一关联信息")
    private List<R2dbcAssociation> associations = new ArrayList<>();

    @Property("一对多关联信息")
    private List<R2dbcCollection> collections = new ArrayList<>();

    @Property("多对多关联信息")
    private List<R2dbcRelation> relations = new ArrayList<>();


    /**
     * The entity parameter shadows the field. It goes into the new association and never replaces
     * this.entity.
     */
    public void addAssociation(PersistentEntity<?, ?> entity,
                               PersistentProperty<?> property,
                               FieldAccessor accessor,
                               boolean inner) {
        // The inner flag is stored on the association only. One-to-many and many-to-many links
        // take no such flag.
        this.associations.add(R2dbcAssociation.of(entity, property, accessor, inner));
    }

    public void addCollection(PersistentEntity<?, ?> entity,
                              PersistentProperty<?> property,
                              FieldAccessor accessor) {
        this.collections.add(R2dbcCollection.of(entity, property, accessor));
    }

    public void addRelation(PersistentEntity<?, ?> entity,
                            Association association,
                            FieldAccessor accessor) {
        this.relations.add(R2dbcRelation.of(entity, association, accessor));
    }


    public boolean hasAssociation() {
        // True as soon as any one list is non-empty. For example, a single collection with no
        // associations or relations still returns true.
        return !(associations.isEmpty() && collections.isEmpty() && relations.isEmpty());
    }

}
