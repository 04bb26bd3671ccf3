/*
 * Eager bean that exposes the @RestBean classes recorded during registration, by name or as a
 * whole, and closes the dynamic compiler when the context is destroyed.
 */
package dev.miretec.framework.beans.resolver;

import dev.miretec.framework.compiler.DynamicJavaCompiler;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.annotation.Lazy;

@Lazy(false)
public class DynamicRestBeanResolver implements DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(DynamicRestBeanResolver.class);

    /**
     * Static, so the records are shared by every instance; registering an existing name replaces
     * its class.
     */
    private static final Map<String, Class<?>> classes = new HashMap<>();

    public static void register(String name, Class<?> clazz) {
        classes.put(name, clazz);
    }

    public Collection<Class<?>> getClasses() {
        // A live view of the map's values, not a copy.
        return classes.values();
    }

    public Class<?> getClass(String name) {
        return classes.get(name);
    }

    @Override
    public void destroy() throws Exception {
        log.info("正在销毁rest自动配置器");
        DynamicJavaCompiler.delegate().close();
    }
}
