/*
 * View-object contract: from maps an entity into the view and by default returns the view
 * unchanged, retrieve lifts that into a Mono, and wrap runs the result through the
 * ViewModelContext interceptors.
 */
package dev.miretec.framework.domain.base;

import dev.miretec.framework.context.ViewModelContext;

import reactor.core.publisher.Mono;

/***
 * View Object
 *
 * @param <T> pojo type
 */
public interface Vo<T> {

    String getId();

    void setId(String id);

    default Vo<T> from(T po) {
        return this;
    }

    default Mono<Vo<T>> retrieve(T po) {
        return Mono.just(from(po));
    }

    default Mono<Vo<T>> wrap(T po) {
        return retrieve(po).flatMap(ViewModelContext::intercept);
    }
}
