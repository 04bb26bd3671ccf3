package dev.miretec.framework.enums;

/**
 * Implemented by enums that carry an int identifier, looked up through EnumUtils.getByCode.
 */
public interface CodeBasedEnum {

    /**
     * 枚举标识码
     *
     * @return 枚举标识码
     */
    int getCode();
}
