/*
 * Gives static code access to the Spring-managed list of view-model interceptors. The constructor
 * stores the bean in a static field, and intercept hands a value to the first interceptor whose
 * supports returns true, or otherwise wraps the value unchanged in a Mono.
 */
package dev.miretec.framework.context;

import dev.miretec.framework.context.interceptor.ViewModelInterceptor;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component
public class ViewModelContext {

    private final List<ViewModelInterceptor> interceptors;

    private static ViewModelContext INSTANCE;

    public ViewModelContext(List<ViewModelInterceptor> interceptors) {
        this.interceptors = interceptors;

        // Publishing the bean statically lets callers without injection reach the interceptors;
        // until the bean is constructed, intercept falls through to Mono.just.
        INSTANCE = this;
    }

    public static <T> Mono<T> intercept(T value) {
        if (null != INSTANCE) {
            List<ViewModelInterceptor> interceptors = INSTANCE.interceptors;
            if (CollectionUtils.isNotEmpty(interceptors)) {
                // apply
                for (ViewModelInterceptor interceptor : interceptors) {
                    // Only the first matching interceptor runs and the rest are skipped, so list
                    // order decides.
                    if (interceptor.supports(value)) {
                        return interceptor.intercept(value);
                    }
                }
            }
        }

        return Mono.just(value);
    }
}
