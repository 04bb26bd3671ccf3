/*
 * Classifies a bean property into a coarse kind, each with a display name and a validation type
 * string that ValidationCandidate copies into its descriptors. of checks the constants in
 * declaration order and returns the first whose classes accept the property's type, or whose
 * acceptor predicate matches.
 */
package dev.miretec.framework.beans.meta;

import dev.miretec.framework.domain.base.Po;

import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.BiPredicate;

public enum BeanPropertyType {
    STRING("String", "string", CharSequence.class),
    NUMBER("Number", "any", Number.class),
    BOOLEAN("Boolean", "boolean", Boolean.class),
    DATE("Date", "any", Date.class),
    ENUM("Enum", "any", Enum.class),
    LIST("Array", "array", Collection.class),
    DB_REF("Ref", "any", Po.class),
    /**
     * Object accepts every reference type, so OBJECT must stay last as the catch-all; placed
     * earlier it would hide the more specific kinds.
     */
    OBJECT("Object", "object", Object.class),
    ;
    private final BiPredicate<PropertyDescriptor, Class<?>> acceptor;
    private final String name;
    private final List<Class<?>> classes;
    private String validType;

    BeanPropertyType(String name, String validType, Class<?>... classes) {
        this.name = name;
        this.validType = validType;
        this.classes = Arrays.asList(classes);
        this.acceptor = null;
    }

    BeanPropertyType(String name, Class<?>... classes) {
        this(name, null, classes);
    }

    BeanPropertyType(String name, BiPredicate<PropertyDescriptor, Class<?>> predicate) {
        this.name = name;
        this.classes = null;
        this.acceptor = predicate;
    }

    public static BeanPropertyType of(PropertyDescriptor descriptor, Class<?> clazz) {
        for (BeanPropertyType type : values()) {
            // isAssignableFrom admits subclasses, so Integer matches NUMBER and ArrayList matches
            // LIST, but primitive types such as int match none of the listed classes and fall
            // through to null.
            if ((null != type.classes && type.classes.stream().anyMatch(item ->
                    item.isAssignableFrom(descriptor.getPropertyType())
            )) || (null != type.acceptor && type.acceptor.test(descriptor, clazz))) {
                return type;
            }
        }
        return null;
    }

    public BiPredicate<PropertyDescriptor, Class<?>> getAcceptor() {
        return acceptor;
    }

    public String getName() {
        return name;
    }

    public List<Class<?>> getClasses() {
        return classes;
    }

    public String getValidType() {
        return validType;
    }
}
