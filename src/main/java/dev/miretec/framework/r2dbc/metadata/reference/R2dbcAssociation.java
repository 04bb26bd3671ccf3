/*
 * Value object for a one-to-one link, created through of() by the metadata manager. Lombok
 * supplies getters, setters, equals, hashCode and a constructor taking entity, field, accessor and
 * inner in that order.
 */
package dev.miretec.framework.r2dbc.metadata.reference;

import dev.miretec.framework.annotations.Property;
import dev.miretec.framework.r2dbc.metadata.reference.field.FieldAccessor;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.springframework.data.mapping.PersistentEntity;
import org.springframework.data.mapping.PersistentProperty;

/**
 * 一对一的查询，当前domain关联单个目标domain，而不是一个collection。
 * 关联字段可能是当前domain中的外键，也可能是目标domain中的外键。
 */
@Property("一对一关联查询")
@Data
@AllArgsConstructor
public class R2dbcAssociation {
    @Property("关联实体类")
    private PersistentEntity<?, ?> entity;
    @Property("关联字段")
    private PersistentProperty<?> field;
    @Property("目标值访问器")
    private FieldAccessor accessor;
    /**
     * True when the key property belongs to the owning entity, false when it sits on the target
     * entity.
     */
    @Property("字段是否在当前实体内部")
    boolean inner;

    public static R2dbcAssociation of(PersistentEntity<?, ?> entity, PersistentProperty<?> field, FieldAccessor accessor, boolean inner) {
        return new R2dbcAssociation(entity, field, accessor, inner);
    }
}
