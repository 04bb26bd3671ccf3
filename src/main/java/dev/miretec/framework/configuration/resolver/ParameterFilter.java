/*
 * Contract for turning a handler parameter into a value of type T from the request exchange;
 * implementations provide the synchronous filter, and filterMono is optional.
 */
package dev.miretec.framework.configuration.resolver;

import org.springframework.core.MethodParameter;
import org.springframework.web.reactive.BindingContext;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

public interface ParameterFilter<T> {
  T filter(MethodParameter parameter, BindingContext bindingContext, ServerWebExchange exchange);
  /**
   * Unless overridden, the reactive variant yields an empty Mono and ignores its arguments.
   */
  default Mono<T> filterMono(MethodParameter parameter, BindingContext bindingContext, ServerWebExchange exchange) {
    return Mono.empty();
  }
}
