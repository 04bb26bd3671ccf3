/*
 * Pairs each known domain class with a display name, and resolves a class to its entry by scanning
 * the constants in declaration order.
 */
package dev.miretec.framework.logging.domain;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.po.Department;
import dev.miretec.framework.domain.po.Permission;
import dev.miretec.framework.domain.po.Role;
import dev.miretec.framework.domain.po.User;

import java.util.Arrays;

/**
 * 系统内领域信息
 */
public enum DomainDescriptions {
    /**
     * DEFAULT has no class, so getByClass falls back to it for any unlisted class. Passing null
     * also matches it first, since its class is null.
     */
    DEFAULT(null, "未知数据"),
    ADMIN_USER(User.class, "系统用户"),
    ROLE(Role.class, "用户角色"),
    PERMISSION(Permission.class, "用户权限"),
    LOG(Log.class, "系统日志"),
    DEPARTMENT(Department.class, "部门");

    private final Class<? extends Domain> domainClass;
    private final String name;

    public static DomainDescriptions getByClass(Class<? extends Domain> clazz) {
        // Classes are compared by identity, so a subclass of User does not match ADMIN_USER and
        // yields DEFAULT.
        return Arrays.stream(values())
                .filter(description -> description.domainClass == clazz)
                .findFirst()
                .orElse(DomainDescriptions.DEFAULT);
    }

    DomainDescriptions(
            final Class<? extends Domain> domainClass, final String name) {
        this.domainClass = domainClass;
        this.name = name;
    }

    public Class<? extends Domain> getDomainClass() {
        return domainClass;
    }

    public String getName() {
        return name;
    }
}
