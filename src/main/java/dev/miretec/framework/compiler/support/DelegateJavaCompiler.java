/*
 * Adapts a VendorJavaCompiler to the DynamicJavaCompiler interface as a lazily created singleton.
 * compile and close pass straight through to the wrapped compiler. load resolves names through the
 * class loader that the compiler exposes, so compilation and loading share one compiler.
 */
package dev.miretec.framework.compiler.support;

import dev.miretec.framework.compiler.DynamicJavaCompiler;
import dev.miretec.framework.compiler.core.VendorJavaCompiler;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DelegateJavaCompiler implements DynamicJavaCompiler {

    private static final Logger log = LoggerFactory.getLogger(DelegateJavaCompiler.class);

    private final VendorJavaCompiler compiler = VendorJavaCompiler.string();

    private DelegateJavaCompiler() {
    }

    /**
     * The holder class is only initialised by the JVM on the first call here, so the instance is
     * created once, lazily and without locking.
     */
    public static DelegateJavaCompiler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public String compile(String name, String source) {
        return compiler.compile(name, source);
    }

    @Override
    public Class<?> load(String name) {
        try {
            // A missing class is logged as a warning and reported as null rather than thrown, so
            // callers must check for null.
            return compiler.getClassLoader().loadClass(name);
        } catch (ClassNotFoundException e) {
            log.warn("类不存在！{}", name);
            return null;
        }
    }

    @Override
    public void close() throws IOException {
        compiler.close();
    }

    private static class SingletonHolder {
        private static final DelegateJavaCompiler INSTANCE = new DelegateJavaCompiler();
    }
}
