/*
 * Enumerates five kinds of generated rest bean components, such as repository and view controller,
 * each with the display name that NamedEnum's getName returns.
 */
package dev.miretec.framework.beans.enums;

import dev.miretec.framework.enums.NamedEnum;

public enum RestBeanCandidate implements NamedEnum {
    REPOSITORY("Repository"),
    SERVICE("Service"),
    CONTROLLER("Controller"),
    VIEW_CONTROLLER("ViewController"),
    REACTIVE_VIEW_CONTROLLER("ReactiveViewController");

    private final String name;

    @Override
    public String getName() {
        return name;
    }

    RestBeanCandidate(String name) {
        this.name = name;
    }
}
