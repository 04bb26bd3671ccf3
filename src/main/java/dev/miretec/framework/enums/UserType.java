/*
 * User categories with display labels, plus a lookup from a lowercase alias to a constant. The
 * alias table is filled once in the static block and holds only two aliases.
 */
package dev.miretec.framework.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户类型
 *
 */
public enum UserType implements NamedEnum {
	/**
	 * 超级管理员
	 */
	SUPER_ADMIN("超级管理员"),
    /**
     * 管理员
     */
	ADMIN("管理员"),
	/**
	 * 会员
	 */
	VIP("会员"),
	/**
	 * 非会员
	 */
	USER("非会员"),
	/**
	 * 其他用户
	 */
	OTHER("其他用户");
	
	private static final Map<String, UserType> aliasMap = new HashMap<>();
	
	static {
		aliasMap.put("vip", VIP);
		aliasMap.put("user", USER);
	}
	
	/**
	 * Unknown aliases and null fall back to USER. For example, "vip" gives VIP, but "VIP" gives
	 * USER because the key match is case-sensitive.
	 */
	public static UserType getByAlias(final String alias) {
		return aliasMap.getOrDefault(alias, USER);
	}
    
    private final String name;
    
    @Override
    public String getName() {
    	return this.name;
    }
    
    UserType(final String name) {
    	this.name = name;
    }
}
