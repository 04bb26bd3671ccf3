package dev.miretec.framework.relational.mapping;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field filled from other rows after an entity is read from a relational store. With a
 * relationTable, field and foreignField are the columns of that table holding this entity's id and
 * the target's id; without one, field names a property of this entity holding the target id, and
 * foreignField a property of the target holding this entity's id.
 */
@Target({ElementType.FIELD, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Association {

    // Empty by default, which selects the property form: field and foreignField then name entity
    // properties instead of columns of a relation table.
    String relationTable() default "";

    String field() default "";

    String foreignField() default "";
}
