package dev.miretec.framework.configuration.resolver;

import dev.miretec.framework.configuration.annotations.ValidRequestBody;
import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.utils.UserUtils;

import java.util.List;

import org.springframework.core.MethodParameter;
import org.springframework.core.ReactiveAdapterRegistry;
import org.springframework.http.codec.HttpMessageReader;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;
import org.springframework.web.reactive.BindingContext;
import org.springframework.web.reactive.result.method.annotation.AbstractMessageReaderArgumentResolver;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * Reads a required JSON body for parameters marked with ValidRequestBody and, for Domain objects,
 * attaches the current user. readBody validates the body because the annotation name starts with
 * Valid; a constraint violation fails with a WebExchangeBindException (400) naming its message.
 */
public class ValidRequestBodyArgumentResolver extends AbstractMessageReaderArgumentResolver {
  public ValidRequestBodyArgumentResolver(List<HttpMessageReader<?>> readers, ReactiveAdapterRegistry registry) {
    super(readers, registry);
  }

  @Override
  public boolean supportsParameter(MethodParameter parameter) {
    return parameter.hasParameterAnnotation(ValidRequestBody.class);
  }

  @Override
  public Mono<Object> resolveArgument(MethodParameter param, BindingContext bindingContext, ServerWebExchange exchange) {
    return readBody(param, true, bindingContext, exchange)
        .flatMap(object -> {
          if (object instanceof Domain entity) {
            // As in RequestContextBodyArgumentResolver: without a security context the entity is
            // returned with no current user.
            return ReactiveSecurityContextHolder.getContext().map(UserUtils::extractUser).map(user -> {
              entity.setCurrentUser(user);
              return object;
            }).defaultIfEmpty(object);
          }
          return Mono.just(object);
        });
  }
}
