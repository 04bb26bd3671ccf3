/*
 * Single-method contract telling whether an implementation handles the given value.
 */
package dev.miretec.framework.utils;

public interface Supportable<T> {
    boolean supports(T predictor);
}
