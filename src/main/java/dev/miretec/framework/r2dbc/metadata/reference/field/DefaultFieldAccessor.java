/*
 * Reads and writes one bean property of a domain object through the getter and setter of a
 * PropertyDescriptor, using reflection. The descriptor may be null, and the accessor then acts as
 * if the property had neither getter nor setter: set returns the object unchanged and get returns
 * null. Reflection errors, and exceptions thrown inside the accessors, are rethrown unchecked
 * through Spring's ReflectionUtils.
 */
package dev.miretec.framework.r2dbc.metadata.reference.field;

import dev.miretec.framework.domain.base.Domain;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import org.springframework.util.ReflectionUtils;

class DefaultFieldAccessor implements FieldAccessor {
    private final PropertyDescriptor descriptor;

    DefaultFieldAccessor(PropertyDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public String getName() {
        return descriptor.getName();
    }

    @Override
    public <T extends Domain> T set(T obj, Object value) {
        if (hasSetter()) {
            invokeSetter(descriptor.getWriteMethod(), obj, value);
        }
        return obj;
    }

    @Override
    public <T extends Domain, R> R get(T obj) {
        if (hasGetter()) {
            return invokeGetter(descriptor.getReadMethod(), obj);
        }
        return null;
    }

    @Override
    public boolean hasSetter() {
        return null != descriptor && null != descriptor.getWriteMethod();
    }

    @Override
    public boolean hasGetter() {
        return null != descriptor && null != descriptor.getReadMethod();
    }

    /**
     * A reflective failure, or one thrown inside the setter itself, is rethrown unchecked.
     */
    private void invokeSetter(Method method, Object obj, Object value) {
        try {
            method.invoke(obj, value);
        } catch (Exception e) {
            ReflectionUtils.handleReflectionException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T invokeGetter(Method method, Object obj) {
        try {
            return (T) method.invoke(obj);
        } catch (Exception e) {
            ReflectionUtils.handleReflectionException(e);
            return null;
        }
    }
}
