/*
 * Lists the account states a user can be in: normal, locked, disabled and expired. Each constant
 * stores a Chinese display label that getName returns unchanged.
 */
package dev.miretec.framework.enums;

/**
 * 用户状态
 *
 */
public enum UserStatus implements NamedEnum {

    /**
     * 正常
     */
    NORMAL("正常"),

    /**
     * 已锁定
     */
    LOCKED("已锁定"),
    
    /**
     * 已禁用
     */
    DISABLED("已禁用"),

    /**
     * 已过期
     */
    EXPIRED("已过期");
    
    private final String name;
    
    @Override
    public String getName() {
    	return this.name;
    }
    
    UserStatus(final String name) {
    	this.name = name;
    }
}
