/*
 * Empty marker interface used as a Bean Validation group for name checks.
 */
package dev.miretec.framework.validation.groups;

public interface NameValid {}
