/*
 * Validates that a collection has no duplicate entries, comparing either the elements themselves
 * or one named field read from each. initialize stores the field name from the annotation. isValid
 * maps each element to a key, counts the distinct keys and compares that count with the size.
 */
package dev.miretec.framework.validation.validators;

import dev.miretec.framework.validation.annotations.UniqueField;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ClassUtils;
import org.springframework.beans.BeanUtils;

public class UniqueFieldValidator implements ConstraintValidator<UniqueField, Collection> {

    /**
     * Property name or map key read from each element; it is not used for strings and primitive
     * wrappers.
     */
    private String field;

    @Override
    public void initialize(UniqueField uniqueField) {
        this.field = uniqueField.value();
    }

    @Override
    public boolean isValid(Collection value, ConstraintValidatorContext context) {
        int size = CollectionUtils.size(value);
        // Null, empty and one-element collections always pass.
        if (size < 2) {
            // 只有一个时忽略约束验证
            return true;
        }
        //noinspection unchecked
        long count = value.stream().map(item -> {
            // Strings and wrapper values are compared as they are, without reading the field.
            if (item instanceof String || ClassUtils.isPrimitiveOrWrapper(item.getClass())) {
                return item;
            } else if (item instanceof Map) {
                // Maps are compared by the value under the field key; a missing key gives null.
                return ((Map) item).get(this.field);
            } else {
                // Other objects are read through the property's getter. A missing property or a
                // failed call gives null, so two such elements count as duplicates.
                try {
                    PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor(item.getClass(), this.field);
                    if (null == descriptor) {
                        return null;
                    }
                    return descriptor.getReadMethod().invoke(item);
                } catch (IllegalAccessException | InvocationTargetException ignored) {
                    // ignored
                }
                return null;
            }
        }).distinct().count();
        // For example, keys a, b, a give 2 distinct out of 3, so the check fails.
        return count == size;
    }
}
