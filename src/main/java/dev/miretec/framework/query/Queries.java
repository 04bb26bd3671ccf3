package dev.miretec.framework.query;

import dev.miretec.framework.query.support.DomainFunction;

import java.beans.Introspector;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.cglib.proxy.Enhancer;
import org.springframework.cglib.proxy.MethodInterceptor;

/**
 * Helpers of the query chain: the LIKE direction, the property a getter function reads, and the
 * conversion of text values for date properties.
 */
public final class Queries {

    /**
     * Where a LIKE keyword is anchored: LEFT matches the start, RIGHT the end, ANYWHERE any part.
     */
    public enum Direction {
        LEFT, RIGHT, ANYWHERE
    }

    /**
     * Per thread, so concurrent lookups sharing one recorder never read each other's method.
     */
    private static final ThreadLocal<Method> INVOKED = new ThreadLocal<>();

    /**
     * Records the method called on a recorder and answers null, or the default of a primitive.
     */
    private static final MethodInterceptor RECORDING = (target, method, args, proxy) -> {
        INVOKED.set(method);
        Class<?> type = method.getReturnType();
        // Primitive getters must not return null, which would fail on unboxing, so they get their
        // zero value: int gives 0 and boolean gives false.
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    };

    /**
     * One recording subclass instance per domain class.
     */
    private static final Map<Class<?>, Object> RECORDERS = new ConcurrentHashMap<>();

    private Queries() {
    }

    /**
     * The getter the function calls, found by applying it to a recording instance of the domain
     * class; this also works for lambdas that cast their argument, which carry no method name.
     */
    @SuppressWarnings("unchecked")
    public static Method getter(Class<?> domainType, DomainFunction<?, ?> function) {
        // create() calls the no-argument constructor, so a domain class needs one and must not be
        // final.
        Object recorder = RECORDERS.computeIfAbsent(domainType, type -> {
            Enhancer enhancer = new Enhancer();
            enhancer.setSuperclass(type);
            enhancer.setCallback(RECORDING);
            return enhancer.create();
        });
        // Cleared first, so a function that calls nothing on the recorder yields null instead of a
        // method left over from an earlier call.
        INVOKED.remove();
        ((DomainFunction<Object, ?>) function).apply(recorder);
        Method method = INVOKED.get();
        INVOKED.remove();
        return method;
    }

    /**
     * getParentId and isAdmin give parentId and admin.
     */
    public static String property(Method getter) {
        String name = getter.getName();
        // Names without get or is are used whole; decapitalize keeps an all-caps start, so getURL
        // gives URL.
        int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
        return Introspector.decapitalize(name.substring(prefix));
    }

    /**
     * Text for a LocalDateTime, LocalDate or Date property ("2024-01-31" or "2024-01-31 08:00:00")
     * becomes that type, element by element for collections; other values are returned as given.
     */
    public static Object convert(Class<?> type, Object value) {
        if (value instanceof Collection<?> collection) {
            return collection.stream().map(item -> convert(type, item)).toList();
        }
        if (!(value instanceof String text) || null == type) {
            return value;
        }
        if (type == LocalDate.class) {
            // Only the first ten characters are read, so "2024-01-31 08:00:00" gives 2024-01-31;
            // shorter text throws StringIndexOutOfBoundsException.
            return LocalDate.parse(text.substring(0, 10));
        }
        if (type != LocalDateTime.class && !Date.class.isAssignableFrom(type)) {
            return value;
        }
        // The space becomes T for ISO parsing, and seconds may be left out: "2024-01-31 08:00"
        // parses. A Date is built in the system default zone.
        LocalDateTime time = text.length() > 10 ? LocalDateTime.parse(text.replace(' ', 'T')) : LocalDate.parse(text).atStartOfDay();
        return type == LocalDateTime.class ? time : Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }
}
