/*
 * Single-method contract for anything that exposes a display name; Domain implements it.
 */
package dev.miretec.framework.domain.base;

public interface Named {

    String getName();
}
