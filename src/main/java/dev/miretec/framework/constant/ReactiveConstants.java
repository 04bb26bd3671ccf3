/*
 * Holds the USE_REACTIVE marker, the key=value text "Reactive=1", as an interface constant.
 */
package dev.miretec.framework.constant;

public interface ReactiveConstants {
    String USE_REACTIVE = "Reactive=1";
}
