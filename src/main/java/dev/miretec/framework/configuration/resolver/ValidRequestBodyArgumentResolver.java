package dev.miretec.framework.configuration.resolver;

import dev.miretec.framework.configuration.annotations.ValidRequestBody;

import java.util.List;

import org.springframework.core.MethodParameter;
import org.springframework.core.ReactiveAdapterRegistry;
import org.springframework.http.codec.HttpMessageReader;
import org.springframework.web.reactive.BindingContext;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * Reads a required JSON body for parameters marked with ValidRequestBody and, like
 * RequestContextBodyArgumentResolver, attaches the current user to Domain objects. readBody
 * validates the body because the annotation name starts with Valid; a constraint violation fails
 * with a WebExchangeBindException (400) naming its message.
 */
public class ValidRequestBodyArgumentResolver extends RequestContextBodyArgumentResolver {
  /**
   * The same readers as the parent, so content types are handled identically.
   */
  public ValidRequestBodyArgumentResolver(List<HttpMessageReader<?>> readers, ReactiveAdapterRegistry registry) {
    super(readers, registry);
  }

  @Override
  public boolean supportsParameter(MethodParameter parameter) {
    // Checks ValidRequestBody only, replacing the parent's RequestContextBody check.
    return parameter.hasParameterAnnotation(ValidRequestBody.class);
  }

  @Override
  public Mono<Object> resolveArgument(MethodParameter param, BindingContext bindingContext, ServerWebExchange exchange) {
    // Required is always true here, so a missing body fails instead of resolving empty.
    return withUser(readBody(param, true, bindingContext, exchange));
  }
}
