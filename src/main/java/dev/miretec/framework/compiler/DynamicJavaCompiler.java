package dev.miretec.framework.compiler;

import dev.miretec.framework.compiler.support.DelegateJavaCompiler;

import java.io.Closeable;
import java.io.IOException;

/**
 * Compiles Java source held in memory and loads the result.
 */
public interface DynamicJavaCompiler extends Closeable {

    /**
     * @param name   file name of the source, e.g. UserService.java
     * @param source the source code
     * @return the name of the compiled class, or null when nothing was compiled
     */
    String compile(String name, String source) throws IOException;

    /**
     * Loads a compiled class by name; null when it is unknown.
     */
    Class<?> load(String name);

    /**
     * The shared compiler whose classes live in {@link dev.miretec.framework.compiler.core.ClassLoaders#memory()}.
     */
    static DynamicJavaCompiler delegate() {
        // Callers reach the compiler through this interface alone and need no import from the
        // support package.
        return DelegateJavaCompiler.getInstance();
    }
}
