/*
 * Turns a template resource into a reusable renderer. compile reads the file once as UTF-8 and
 * returns a function that, for each data object, replaces every #{property} placeholder with the
 * value of that property's getter. methodPool builds the getters once per class into POOL_CACHE,
 * and all templates for that class share them. parseValue turns each value into text. The
 * one-argument compile fixes the data class to JavaSource.
 */
package dev.miretec.framework.compiler.template;

import dev.miretec.framework.compiler.support.JavaSource;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.data.util.CastUtils;
import org.springframework.util.StreamUtils;

public class TemplateCompiler {

    /**
     * Maps each data class to its placeholder text, such as "#{name}", paired with the getter; the
     * concurrent map lets simultaneous compiles share entries.
     */
    private static final Map<Class<?>, Map<String, Method>> POOL_CACHE = new ConcurrentHashMap<>();

    public static <T> Function<T, String> compile(Class<T> dataClass, String filename) {
        // The name resolves relative to this class's package unless it starts with "/".
        try (InputStream fis = TemplateCompiler.class.getResourceAsStream(filename)) {
            String template = StreamUtils.copyToString(fis, StandardCharsets.UTF_8);
            // 方法池
            Map<String, Method> pool = methodPool(dataClass);
            // The placeholders are replaced one after another, starting from the template, in the
            // pool's iteration order. The combiner is only used by parallel streams, and this
            // stream is sequential. Example: if getName returns "Order", "#{name}Service" becomes
            // "OrderService".
            return cfg -> pool.keySet().stream()
                    .reduce(template, (result, key) -> {
                        Method method = pool.get(key);
                        Object value = null;
                        try {
                            // A getter that throws is treated as returning null, so its
                            // placeholder becomes an empty string.
                            value = method.invoke(cfg);
                        } catch (Exception ignore) {
                        }
                        return result.replace(key, parseValue(value));
                    }, (a, b) -> a);
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure is rethrown unchecked, so compile declares no checked exception.
            throw new RuntimeException("模板编译失败！");
        }
    }

    private static Map<String, Method> methodPool(Class<?> dataClass) {
        // Getter map per class is built once and reused; a property with no getter is left out.
        return POOL_CACHE.computeIfAbsent(dataClass, k ->
                Arrays.stream(BeanUtils.getPropertyDescriptors(k))
                        .filter(descriptor -> null != descriptor.getReadMethod())
                        .collect(Collectors.toMap(descriptor -> "#{" + descriptor.getName() + "}", PropertyDescriptor::getReadMethod)));
    }

    /**
     * Null becomes an empty string. A Map becomes its entries as "key value" joined by spaces, so
     * {a=1, b=2} gives "a 1 b 2" in the map's order. Anything else uses String.valueOf.
     */
    private static String parseValue(Object value) {
        if (null == value) {
            return "";
        }
        if (value instanceof Map) {
            Map<String, String> map = CastUtils.cast(value);
            return map.entrySet().stream()
                    .map(entry -> entry.getKey() + " " + entry.getValue())
                    .collect(Collectors.joining(" "));
        }
        return String.valueOf(value);
    }

    public static Function<JavaSource, String> compile(String filename) {
        return compile(JavaSource.class, filename);
    }

}
