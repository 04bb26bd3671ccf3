package dev.miretec.framework.configuration.resolver;

import org.springframework.core.MethodParameter;
import org.springframework.core.ReactiveAdapterRegistry;
import org.springframework.web.reactive.BindingContext;
import org.springframework.web.reactive.result.method.annotation.ModelAttributeMethodArgumentResolver;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * Binds a parameter from the query string and form data as WebFlux does for a model attribute.
 */
public class ModelAttributeFilter extends ModelAttributeMethodArgumentResolver {

  public ModelAttributeFilter(ReactiveAdapterRegistry adapterRegistry) {
    // true turns on default resolution, so a parameter without @ModelAttribute is still bound as a
    // model attribute.
    super(adapterRegistry, true);
  }

  /**
   * Delegates unchanged; nothing is bound until the returned Mono is subscribed.
   */
  public Mono<Object> filter(MethodParameter parameter, BindingContext bindingContext, ServerWebExchange exchange) {
    return resolveArgument(parameter, bindingContext, exchange);
  }
}
