/*
 * Value object for a many-to-many link through a join table, storing column names as plain strings
 * rather than entity properties. Lombok generates accessors and the five-argument constructor used
 * by of().
 */
package dev.miretec.framework.r2dbc.metadata.reference;

import dev.miretec.framework.annotations.Property;
import dev.miretec.framework.r2dbc.metadata.reference.field.FieldAccessor;
import dev.miretec.framework.relational.mapping.Association;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.springframework.data.mapping.PersistentEntity;

/**
 * 多对多的关系，包含关系表，本实体id字段，外部实体id字段，target实体
 */
@Property("多对多关系")
@Data
@AllArgsConstructor
public class R2dbcRelation {
    @Property("关联实体类")
    private PersistentEntity<?, ?> entity;
    @Property("关系表名称")
    private String tableName;
    @Property("关系表本实体id字段")
    private String field;
    @Property("关系表外部实体id字段")
    private String foreignField;
    @Property("目标值访问器")
    private FieldAccessor accessor;


    /**
     * Copies relationTable, field and foreignField from the annotation unchanged; blank column
     * names are not checked here.
     */
    public static R2dbcRelation of(PersistentEntity<?, ?> entity, Association association, FieldAccessor accessor) {
        return new R2dbcRelation(entity, association.relationTable(), association.field(), association.foreignField(), accessor);
    }
}
