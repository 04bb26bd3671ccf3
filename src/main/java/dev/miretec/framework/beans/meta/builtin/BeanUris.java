/*
 * Maps four domain entity classes to fixed lowercase path segments, filled once in a static
 * initializer.
 */
package dev.miretec.framework.beans.meta.builtin;

import dev.miretec.framework.domain.po.Department;
import dev.miretec.framework.domain.po.Permission;
import dev.miretec.framework.domain.po.Role;
import dev.miretec.framework.domain.po.User;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class BeanUris {

    private static final Map<Class<?>, String> uris = new HashMap<>();

    static {
        uris.put(User.class, "users");
        uris.put(Department.class, "departments");
        uris.put(Role.class, "roles");
        uris.put(Permission.class, "permissions");
    }

    /**
     * Lookup is by exact class, so a subclass, a proxy class or null yields an empty Optional
     * rather than a match.
     */
    public static Optional<String> getUri(Class<?> beanClass) {
        return Optional.ofNullable(uris.get(beanClass));
    }
}
