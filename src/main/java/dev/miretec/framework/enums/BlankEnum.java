/*
 * Single-constant NamedEnum placeholder whose only value, NONE, returns a fixed label.
 */
package dev.miretec.framework.enums;

public enum BlankEnum implements NamedEnum {

    NONE;

    @Override
    public String getName() {
        return "空";
    }
}
