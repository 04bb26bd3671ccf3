/*
 * Fills audit fields inside a reactive pipeline, using the same principal and fill logic as
 * AuditorCallback and the same order 0.
 */
package dev.miretec.framework.auditor.callback;

import dev.miretec.framework.domain.base.Domain;

import org.springframework.core.Ordered;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;

import reactor.core.publisher.Mono;

/**
 * Reactive twin of AuditorCallback: the user comes from the reactive security context of the
 * subscriber.
 */
public abstract class ReactiveAuditorCallback implements Ordered {

    public <T extends Domain> Mono<T> audit(T entity) {
        // A missing context, or a principal that is not an IUser and so is dropped by mapNotNull,
        // leaves the stream empty; switchIfEmpty then fills only the times.
        return ReactiveSecurityContextHolder.getContext()
                .mapNotNull(context -> AuditorCallback.principal(context.getAuthentication()))
                .map(user -> AuditorCallback.fill(entity, user))
                .switchIfEmpty(Mono.fromSupplier(() -> AuditorCallback.fill(entity, null)));
    }

    @Override
    public int getOrder() {
        return 0;
    }
}
