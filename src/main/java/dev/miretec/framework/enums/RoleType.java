/*
 * Two role kinds, PC and mobile, each storing a Chinese display label that the constructor sets
 * and getName returns.
 */
package dev.miretec.framework.enums;

/**
 * 角色类型
 *
 */
public enum RoleType implements NamedEnum {
    /**
     * PC端角色
     */
    PC("PC端"),
    /**
     * 移动端角色
     */
    MOBILE("移动端");

    private final String name;

    @Override
    public String getName() {
        return this.name;
    }

    RoleType(final String name) {
        this.name = name;
    }
}
