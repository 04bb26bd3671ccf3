/*
 * Looks up a Mono stored in the Reactor subscriber context under a class key when subscribed to,
 * giving an empty Mono if the key is absent.
 */
package dev.miretec.framework.context;

import reactor.core.publisher.Mono;

public class ReactiveContext {

    @SuppressWarnings("unchecked")
    public static <T> Mono<T> get(Class<T> clazz) {
        return Mono.deferContextual(ctx -> ctx.hasKey(clazz) ? (Mono<T>) ctx.get(clazz) : Mono.empty());
    }

}
