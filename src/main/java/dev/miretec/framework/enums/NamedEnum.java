package dev.miretec.framework.enums;

/**
 * Gives an enum a display name separate from its Java constant name.
 */
public interface NamedEnum {

    /**
     * 枚举名称
     *
     * @return 枚举名
     */
    String getName();
}
