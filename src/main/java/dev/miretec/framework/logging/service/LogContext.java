/*
 * Captures one intercepted controller call for logging. The of method reads the join point once to
 * fix the signature, arguments, validity, business text and module. The caller then sets the user
 * and the result or error, and calls end to stamp the finish time. Success follows solely from
 * whether an error was recorded.
 */
package dev.miretec.framework.logging.service;

import dev.miretec.framework.annotations.Operation;
import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.logging.domain.DomainDescriptions;

import java.lang.reflect.Method;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.ResolvableType;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.util.ClassUtils;

/**
 * One controller call as LogAdvice sees it. Only calls of methods marked {@link Operation} are valid,
 * i.e. logged; the module comes from the annotation, else from the controller's domain type.
 */
public class LogContext {
    /**
     * Stamped when of constructs the context, before the annotation lookups, so the measured span
     * includes them.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * Stays 0 until end is called, so a duration read before then would be negative.
     */
    private long endTime;
    private boolean valid;
    private String module;
    private String business;
    private String signature;
    private Object[] args;
    private String user;
    private Object result;
    private String error;

    public static LogContext of(ProceedingJoinPoint joinPoint) {
        final LogContext context = new LogContext();
        final Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        // getUserClass unwraps a CGLIB proxy subclass, so the signature and the class-level
        // annotation come from the declared controller class.
        final Class<?> type = ClassUtils.getUserClass(joinPoint.getTarget());
        // A merged lookup also finds Operation used as a meta-annotation or declared on an
        // overridden method.
        final Operation operation = AnnotatedElementUtils.findMergedAnnotation(method, Operation.class);
        context.valid = operation != null;
        context.args = joinPoint.getArgs();
        context.signature = type.getSimpleName() + "." + method.getName();
        // Invalid calls leave business and module null; only the signature and arguments are set.
        if (operation != null) {
            context.business = operation.value();
            final Operation typed = AnnotatedElementUtils.findMergedAnnotation(type, Operation.class);
            // Module precedence: the method's non-blank module, then the class-level Operation's
            // non-blank module, then the description of the controller's domain type.
            context.module = StringUtils.isNotBlank(operation.module()) ? operation.module()
                    : typed != null && StringUtils.isNotBlank(typed.module()) ? typed.module() : moduleOf(type);
        }
        return context;
    }

    /**
     * 控制器第一个泛型参数（领域类型）对应的描述
     */
    @SuppressWarnings("unchecked")
    private static String moduleOf(Class<?> type) {
        // Resolves the first generic argument of the direct superclass; for example, a controller
        // whose superclass is parameterized with User yields User, and an unresolvable argument
        // yields null.
        final Class<?> domain = ResolvableType.forClass(type).getSuperType().resolveGeneric(0);
        // An unresolved type or one that is not a Domain is looked up as null.
        return DomainDescriptions.getByClass(domain != null && Domain.class.isAssignableFrom(domain)
                ? (Class<? extends Domain>) domain : null).getName();
    }

    public LogContext end() {
        this.endTime = System.currentTimeMillis();
        return this;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * A null result still counts as success; only a recorded error makes this false.
     */
    public boolean isSuccess() {
        return error == null;
    }

    public void setError(Throwable throwable) {
        // Falls back to the exception's class name when its message is null, so error is never
        // null afterwards and isSuccess returns false.
        this.error = Objects.toString(throwable.getMessage(), throwable.getClass().getName());
    }

    public String getError() {
        return error;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public Object[] getArgs() {
        return args;
    }

    public String getModule() {
        return module;
    }

    public String getBusiness() {
        return business;
    }

    public String getSignature() {
        return signature;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
