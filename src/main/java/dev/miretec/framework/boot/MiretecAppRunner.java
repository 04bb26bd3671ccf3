/*
 * Starts a Spring application after setting the calling thread's context class loader to
 * ClassLoaders.memory(), so any code that consults that loader during startup uses it.
 */
package dev.miretec.framework.boot;

import dev.miretec.framework.compiler.core.ClassLoaders;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

public class MiretecAppRunner {
    public static ConfigurableApplicationContext run(Class<?> primarySource, String... args) {
        Thread.currentThread().setContextClassLoader(ClassLoaders.memory());
        return SpringApplication.run(new Class[]{primarySource}, args);
    }
}
