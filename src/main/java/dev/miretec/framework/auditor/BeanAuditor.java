package dev.miretec.framework.auditor;

import dev.miretec.framework.domain.base.Domain;

/**
 * Optional hook of BaseServiceImpl: changes an entity in place before it is created or updated.
 */
public interface BeanAuditor<T extends Domain> {

    /**
     * Returns nothing, so any change must be made on the passed entity itself.
     */
    void audit(T entity);
}
