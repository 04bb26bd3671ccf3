/*
 * Fills handler parameters that are Qo subtypes marked @PagedQuery. The Pageable comes
 * synchronously from PageParameterFilter. The query object is bound reactively by
 * ModelAttributeFilter. Both are joined in resolveArgument, and the current user's details are
 * added when a security context exists.
 */
package dev.miretec.framework.configuration.resolver;

import dev.miretec.framework.configuration.annotations.PagedQuery;
import dev.miretec.framework.domain.base.Qo;
import dev.miretec.framework.utils.UserUtils;

import org.springframework.core.MethodParameter;
import org.springframework.core.ReactiveAdapterRegistry;
import org.springframework.data.domain.Pageable;
import org.springframework.data.util.CastUtils;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;
import org.springframework.web.reactive.BindingContext;
import org.springframework.web.reactive.result.method.HandlerMethodArgumentResolverSupport;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

public class PageQueryArgumentResolver extends HandlerMethodArgumentResolverSupport {

  /**
   * Stays fixed for the resolver's lifetime; its filter returns the Pageable directly rather than
   * a Mono, so it runs before the model binding subscribes.
   */
  private ParameterFilter<Pageable> pageableParameterFilter = new PageParameterFilter();

  private ModelAttributeFilter modelAttributeFilter;

  public PageQueryArgumentResolver(ReactiveAdapterRegistry adapterRegistry) {
    super(adapterRegistry);
    // Built from the same adapter registry the superclass receives, so both bind reactive wrapper
    // types the same way.
    this.modelAttributeFilter = new ModelAttributeFilter(adapterRegistry);
  }

  @Override
  public boolean supportsParameter(MethodParameter methodParameter) {
    // Both conditions must hold: a Qo parameter without @PagedQuery, or an annotated non-Qo
    // parameter, is left to other resolvers.
    return Qo.class.isAssignableFrom(methodParameter.getParameterType())
        && methodParameter.hasParameterAnnotation(PagedQuery.class);
  }

  @Override
  public Mono<Object> resolveArgument(MethodParameter parameter, BindingContext bindingContext, ServerWebExchange exchange) {
    Pageable pageable = pageableParameterFilter.filter(parameter, bindingContext, exchange);
    return modelAttributeFilter.filter(parameter, bindingContext, exchange).flatMap(qo -> {
      // The pattern match guards the cast; if binding yields something that is not a Qo, it passes
      // through at the end without pageable or user.
      if (qo instanceof Qo<?> query) {
        query.setPageable(pageable);
        // When no security context is present, getContext completes empty and the defaultIfEmpty
        // below returns the query with only its pageable set, so anonymous requests still resolve.
        return ReactiveSecurityContextHolder.getContext().map(UserUtils::extractUserDetails).map(user -> {
          query.setUser(user);
          return query;
        }).defaultIfEmpty(CastUtils.cast(query));
      }
      return Mono.just(qo);
    });
  }
}
