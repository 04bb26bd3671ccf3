package dev.miretec.framework.query.support;

import java.io.Serializable;
import java.util.function.Function;

/**
 * Names a property of a domain class by its getter, e.g. {@code User::getName}.
 *
 * @param <T> domain type
 * @param <R> property type
 */
@FunctionalInterface
public interface DomainFunction<T, R> extends Function<T, R>, Serializable {
}
