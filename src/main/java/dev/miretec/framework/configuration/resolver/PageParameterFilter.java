package dev.miretec.framework.configuration.resolver;

import org.springframework.core.MethodParameter;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.ReactivePageableHandlerMethodArgumentResolver;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.BindingContext;
import org.springframework.web.server.ServerWebExchange;

/**
 * Reads paging from the page (0-based), size and sort query parameters, as Spring Data does. Gives
 * null when the request has neither page nor size, so the caller does not page.
 */
public class PageParameterFilter implements ParameterFilter<Pageable> {

  /**
   * Built with Spring Data defaults, so with only page given the size falls back to the resolver's
   * default.
   */
  private final ReactivePageableHandlerMethodArgumentResolver resolver = new ReactivePageableHandlerMethodArgumentResolver();

  @Override
  public Pageable filter(MethodParameter parameter, BindingContext bindingContext, ServerWebExchange exchange) {
    MultiValueMap<String, String> params = exchange.getRequest().getQueryParams();
    // Either parameter alone turns paging on; e.g. ?size=10 gives page 0 with 10 items.
    if (!params.containsKey("page") && !params.containsKey("size")) {
      return null;
    }
    return resolver.resolveArgumentValue(parameter, bindingContext, exchange);
  }
}
