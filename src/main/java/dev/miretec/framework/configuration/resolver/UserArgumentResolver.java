/*
 * Resolves handler parameters of type User (or a subtype) marked @CurrentUser. The value comes
 * from the reactive security context through UserUtils.extractUser, so it reflects whoever the
 * security chain authenticated for this exchange.
 */
package dev.miretec.framework.configuration.resolver;

import dev.miretec.framework.configuration.annotations.CurrentUser;
import dev.miretec.framework.domain.po.User;
import dev.miretec.framework.utils.UserUtils;

import org.springframework.core.MethodParameter;
import org.springframework.core.ReactiveAdapterRegistry;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;
import org.springframework.web.reactive.BindingContext;
import org.springframework.web.reactive.result.method.HandlerMethodArgumentResolverSupport;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

public class UserArgumentResolver extends HandlerMethodArgumentResolverSupport {
  public UserArgumentResolver(ReactiveAdapterRegistry adapterRegistry) {
    super(adapterRegistry);
  }

  @Override
  public boolean supportsParameter(MethodParameter methodParameter) {
    // Both the type check and the annotation are needed; a User parameter without @CurrentUser is
    // left to other resolvers.
    return User.class.isAssignableFrom(methodParameter.getParameterType())
        && methodParameter.hasParameterAnnotation(CurrentUser.class);
  }

  @Override
  public Mono<Object> resolveArgument(MethodParameter methodParameter, BindingContext bindingContext, ServerWebExchange serverWebExchange) {
    // Completes empty when no security context is present, so the handler sees no user value
    // rather than an error.
    return ReactiveSecurityContextHolder.getContext().map(UserUtils::extractUser);
  }
}
