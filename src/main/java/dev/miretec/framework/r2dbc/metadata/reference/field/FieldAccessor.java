/*
 * Builds a property accessor for a field by matching the field's name against the bean properties
 * of the given type. A name with no matching property still yields an accessor, but that accessor
 * reports no getter and no setter, so isAvailable is false.
 */
package dev.miretec.framework.r2dbc.metadata.reference.field;

import dev.miretec.framework.domain.base.Domain;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;

import org.springframework.beans.BeanUtils;

public interface FieldAccessor {

    static FieldAccessor of(Class<?> type, Field field) {
        PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor(type, field.getName());
        return new DefaultFieldAccessor(descriptor);
    }

    /**
     * The property name, as a query names the field.
     */
    String getName();

    <T extends Domain> T set(T obj, Object value);

    <T extends Domain, R> R get(T obj);

    boolean hasSetter();

    boolean hasGetter();

    default boolean isAvailable() {
        return hasGetter() && hasSetter();
    }
}
