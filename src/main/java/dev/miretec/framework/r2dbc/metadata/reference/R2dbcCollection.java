/*
 * Value object for a one-to-many link, holding the element entity, its key property and the
 * accessor for the collection field; Lombok generates accessors and the constructor used by of().
 */
package dev.miretec.framework.r2dbc.metadata.reference;

import dev.miretec.framework.annotations.Property;
import dev.miretec.framework.r2dbc.metadata.reference.field.FieldAccessor;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.springframework.data.mapping.PersistentEntity;
import org.springframework.data.mapping.PersistentProperty;

/**
 * 一对多的查询，是当前domain的一个collection属性到目标domain的映射
 */
@Property("一对多关联查询")
@Data
@AllArgsConstructor
public class R2dbcCollection {

    @Property("关联实体类")
    private PersistentEntity<?, ?> entity;
    @Property("关联字段")
    private PersistentProperty<?> field;
    @Property("目标值访问器")
    private FieldAccessor accessor;

    public static R2dbcCollection of(PersistentEntity<?, ?> entity, PersistentProperty<?> field, FieldAccessor accessor) {
        return new R2dbcCollection(entity, field, accessor);
    }
}
