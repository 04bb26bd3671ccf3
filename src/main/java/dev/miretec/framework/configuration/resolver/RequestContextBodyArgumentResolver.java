/*
 * Reads a request body for parameters annotated @RequestContextBody, using the message readers
 * supplied at construction. When the body is a Domain, withUser stamps it with the current
 * security-context user before it reaches the handler. The message reading and any required-body
 * handling come from AbstractMessageReaderArgumentResolver.readBody, and the user lookup is
 * chained after the body Mono.
 */
package dev.miretec.framework.configuration.resolver;

import dev.miretec.framework.configuration.annotations.RequestContextBody;
import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.utils.UserUtils;

import java.util.List;

import org.springframework.core.MethodParameter;
import org.springframework.core.ReactiveAdapterRegistry;
import org.springframework.http.codec.HttpMessageReader;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;
import org.springframework.util.Assert;
import org.springframework.web.reactive.BindingContext;
import org.springframework.web.reactive.result.method.annotation.AbstractMessageReaderArgumentResolver;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

public class RequestContextBodyArgumentResolver extends AbstractMessageReaderArgumentResolver {
  public RequestContextBodyArgumentResolver(List<HttpMessageReader<?>> readers, ReactiveAdapterRegistry registry) {
    super(readers, registry);
  }

  @Override
  public boolean supportsParameter(MethodParameter parameter) {
    // Selection depends only on the annotation, not the parameter type; non-Domain bodies are
    // still read and simply passed through unchanged.
    return parameter.hasParameterAnnotation(RequestContextBody.class);
  }

  @Override
  public Mono<Object> resolveArgument(MethodParameter param, BindingContext bindingContext, ServerWebExchange exchange) {
    RequestContextBody ann = param.getParameterAnnotation(RequestContextBody.class);
    // Throws IllegalStateException if the annotation is missing, which happens only when
    // resolveArgument is called for a parameter that supportsParameter would reject.
    Assert.state(ann != null, "No RequestBody annotation");
    // The required flag from the annotation tells readBody whether a missing body is an error or
    // an empty result.
    return withUser(readBody(param, ann.required(), bindingContext, exchange));
  }

  /**
   * Attaches the current user to a Domain body.
   */
  protected Mono<Object> withUser(Mono<Object> body) {
    return body
        .flatMap(object -> {
          if (object instanceof Domain) {
            // No security context means getContext completes empty and the body is returned
            // without a current user; otherwise the entity is mutated in place and that same
            // instance is emitted.
            return ReactiveSecurityContextHolder.getContext().map(UserUtils::extractUser).map(user -> {
              Domain entity = (Domain) object;
              entity.setCurrentUser(user);
              return object;
            }).defaultIfEmpty(object);
          }
          return Mono.just(object);
        });
  }
}
