package dev.miretec.framework.auditor;

import dev.miretec.framework.domain.base.Domain;

import reactor.core.publisher.Mono;

/**
 * Optional hook of BaseReactiveServiceImpl: what it emits is returned in place of the stored
 * entity.
 */
public interface ReactiveBeanPoster<T extends Domain> {

    /**
     * May emit a different entity than the one it received.
     */
    Mono<T> post(T entity);
}
