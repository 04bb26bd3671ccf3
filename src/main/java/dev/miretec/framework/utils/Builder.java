/*
 * Functional interface for a no-argument factory that returns a value of type T.
 */
package dev.miretec.framework.utils;

@FunctionalInterface
public interface Builder<T> {

    T build();
}
