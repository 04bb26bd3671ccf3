/*
 * Kinds of log entry, each with a display name: LogManager writes operation entries and
 * SimpleAuthenticationLogger writes authentication entries.
 */
package dev.miretec.framework.logging.domain;

import dev.miretec.framework.enums.NamedEnum;

public enum LogType implements NamedEnum {
    OPERATION("操作"),
    AUTHENTICATION("登录");

    private final String name;

    @Override
    public String getName() {
        return name;
    }

    LogType(final String name) {
        this.name = name;
    }
}
