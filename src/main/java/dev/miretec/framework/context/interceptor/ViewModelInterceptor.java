package dev.miretec.framework.context.interceptor;

import reactor.core.publisher.Mono;

/**
 * The interface View model interceptor. For
 * 1. preparing some data before use that.
 * 2. do some job after View model instance initialed
 */
public interface ViewModelInterceptor {

    /***
     * Check if the viewModel is be supported.
     *
     * @param viewModel the view model
     * @return true/false
     */
    boolean supports(Object viewModel);

    /***
     * Do intercept job.
     * @param viewModel
     * @return the viewModel after intercepted.
     * @param <T>
     */
    <T> Mono<T> intercept(T viewModel);
}
