/*
 * Compiles Java source held in strings with the JDK system compiler, as a lazily created
 * singleton. compile writes class files under ./bin and returns a fully qualified name built from
 * a fixed package prefix. load then resolves that name with Class.forName and caches the class by
 * simple name in classMap. compile checks the same map, so a name that is already loaded is not
 * compiled again. close releases the shared standard file manager.
 */
package dev.miretec.framework.compiler.support;

import dev.miretec.framework.compiler.DynamicJavaCompiler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.ToolProvider;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class SimpleJavaCompiler implements DynamicJavaCompiler {

    /**
     * Field order matters: fileManager on the next line is created from this compiler, so this
     * field must be initialised first.
     */
    private final JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    private final JavaFileManager fileManager = compiler.getStandardFileManager(null, Locale.SIMPLIFIED_CHINESE, StandardCharsets.UTF_8);
    private final List<String> options = Arrays.asList("-d", "./bin");
    /**
     * Keyed by simple class name, so compile's lookup with the bare name and load's lookup after
     * substringAfterLast meet on the same key.
     */
    private final Map<String, Class<?>> classMap = new ConcurrentHashMap<>();

    private SimpleJavaCompiler() {
    }

    public static SimpleJavaCompiler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public String compile(String name, String source) {
        // Example: once load("dev.miretec.project.Foo") has cached "Foo", compile("Foo", src)
        // returns "dev.miretec.project.Foo" without compiling src.
        if (classMap.containsKey(name)) {
            return classMap.get(name).getName();
        }
        JavaFileObject fileObject = new StringJavaObject(name, source);
        // A null writer and null diagnostic listener leave compiler output and diagnostics to the
        // compiler's default reporting.
        JavaCompiler.CompilationTask task = compiler.getTask(null, fileManager, null, options, null, Collections.singletonList(fileObject));
        // isTrue treats a null result as failure, and any failure returns null.
        if (BooleanUtils.isTrue(task.call())) {
            // The returned name assumes the source declares package dev.miretec.project and a
            // class matching the given name.
            return "dev.miretec.project." + name;
        }
        return null;
    }

    @Override
    public Class<?> load(String name) {
        // Example: "dev.miretec.project.Foo" is looked up in the cache as "Foo".
        String simpleName = StringUtils.substringAfterLast(name, ".");
        if (classMap.containsKey(simpleName)) {
            return classMap.get(simpleName);
        }
        try {
            // Class.forName uses the caller's class loader, so the compiled class is only found if
            // ./bin is on that loader's classpath.
            Class<?> clazz = Class.forName(name);
            classMap.put(clazz.getSimpleName(), clazz);
            return clazz;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Override
    public void close() throws IOException {
        fileManager.close();
    }

    private static class SingletonHolder {
        private static final SimpleJavaCompiler INSTANCE = new SimpleJavaCompiler();
    }
}
