/*
 * Exposes one shared FrameworkConfiguration, with static shortcuts that switch on a flag of that
 * shared object and return it for chaining.
 */
package dev.miretec.framework.constant;

import dev.miretec.framework.config.FrameworkConfiguration;

public interface Frameworks {

    /**
     * Interface fields are implicitly public static final, so every caller reads and changes this
     * one instance.
     */
    FrameworkConfiguration config = new FrameworkConfiguration();

    static FrameworkConfiguration resultStyle() {
        return config.resultStyle();
    }

    static FrameworkConfiguration shortPassword() {
        return config.shortPassword();
    }

    static FrameworkConfiguration debug() {
        return config.debug();
    }
}
