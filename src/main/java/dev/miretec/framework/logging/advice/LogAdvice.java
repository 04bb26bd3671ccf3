package dev.miretec.framework.logging.advice;

import dev.miretec.framework.logging.service.LogContext;
import dev.miretec.framework.logging.service.LogManager;
import dev.miretec.framework.utils.UserUtils;

import java.util.Objects;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.reactivestreams.Publisher;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Around advice on every public method of a class whose name ends in Controller under dev.miretec.
 * Each call produces one log entry through LogManager.
 */
@Aspect
public class LogAdvice {
    private final LogManager logManager;

    @Pointcut(value = "execution(public * dev.miretec..*.*Controller.*(..))")
    public void pointCut() {
    }

    @Around(value = "pointCut()")
    public Object process(ProceedingJoinPoint joinPoint) throws Throwable {
        LogContext context = LogContext.of(joinPoint);
        Object result = null;
        boolean reactive = false;

        try {
            result = joinPoint.proceed(joinPoint.getArgs());
            // Set only after proceed returns. For a Publisher the finally block must not log,
            // because the entry is written when the stream terminates.
            reactive = result instanceof Publisher;
            return reactive ? handleResult(result, context) : result;
        } catch (Throwable throwable) {
            // Record the error and rethrow the same throwable, so callers see the original
            // exception. The finally block still writes the entry.
            context.setError(throwable);
            throw throwable;
        } finally {
            // Logs synchronous results and thrown exceptions. Result is still null here when
            // proceed threw.
            if (context.isValid() && !reactive) {
                context.setResult(result);
                logManager.tryLog(context.end());
            }
        }
    }

    private Object handleResult(Object result, LogContext context) {
        if (!context.isValid())
            return result;
        // Runs once the stream terminates. Validity is checked again at that point, not only at
        // call time.
        Runnable runnable = () -> {
            if (context.isValid()) {
                logManager.tryLog(context.end());
            }
        };
        if (result instanceof Mono<?> mono) {
            Mono<String> user = ReactiveSecurityContextHolder.getContext()
                    .map(c -> Objects.toString(UserUtils.extractUserName(c), "")).doOnNext(context::setUser)
                    .defaultIfEmpty("");
            // Zipping with the user name makes the operator come from the reactive security
            // context at subscription time; it is kept as soon as it is read, so a failed call
            // has its operator too. Without a security context the name is empty and the call's
            // result still passes.
            return Mono.zip(user, mono, (name, value) -> value)
                    .doOnSuccess(context::setResult)
                    .doOnError(context::setError)
                    .doOnTerminate(runnable);
        } else if (result instanceof Flux<?> flux) {
            Mono<String> user = ReactiveSecurityContextHolder.getContext()
                    .map(c -> Objects.toString(UserUtils.extractUserName(c), "")).doOnNext(context::setUser)
                    .defaultIfEmpty("");
            // The Flux is collected into one list so the whole result is recorded in a single
            // entry, then re-emitted item by item. The full stream is held in memory.
            return Mono.zip(user, flux.collectList(), (name, list) -> list)
                    .doOnSuccess(context::setResult)
                    .doOnError(context::setError)
                    .doOnTerminate(runnable)
                    .flatMapIterable(list -> list);
        } else return result;
    }

    public LogAdvice(final LogManager logManager) {
        this.logManager = logManager;
    }
}
