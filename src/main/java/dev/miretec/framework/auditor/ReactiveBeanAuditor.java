package dev.miretec.framework.auditor;

import dev.miretec.framework.domain.base.Domain;

import reactor.core.publisher.Mono;

/**
 * Optional hook of BaseReactiveServiceImpl: the entity it emits is the one stored; emitting
 * nothing skips the write.
 */
public interface ReactiveBeanAuditor<T extends Domain> {

    /**
     * The emitted entity need not be the argument; an empty Mono skips the write.
     */
    Mono<T> audit(T entity);
}
