package dev.miretec.framework.auditor;

import dev.miretec.framework.domain.base.Domain;

/**
 * Optional hook of BaseServiceImpl: sees an entity after it was stored.
 */
public interface BeanPoster<T extends Domain> {

    /**
     * Runs after the write, so it cannot change what that write stored.
     */
    void post(T entity);
}
