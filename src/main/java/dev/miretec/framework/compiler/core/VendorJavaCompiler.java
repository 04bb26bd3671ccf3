/*
 * Compiles one Java source string with the JDK compiler, keeping every produced class file in
 * memory and handing it to the shared memory class loader. compile redirects the compiler's output
 * through a forwarding file manager into a map of byte streams, then adds each class to
 * ClassLoaders.memory() and returns the name matching the file. The class path is built on the
 * first compile and cached for the instance; close releases the file manager.
 */
package dev.miretec.framework.compiler.core;

import dev.miretec.framework.compiler.support.StringJavaObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

/**
 * The JDK's own compiler working in memory: sources are strings, class files go to
 * {@link ClassLoaders#memory()}. The class path is the application's, including the entries of a
 * manifest-only jar (as test runners start the JVM) and of the context loader's URLs.
 */
public class VendorJavaCompiler implements Closeable {

    private static final Logger log = LoggerFactory.getLogger(VendorJavaCompiler.class);

    /**
     * Needs a runtime that ships the compiler: getSystemJavaCompiler returns null otherwise, and
     * building the file manager below then fails.
     */
    private final JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();

    private final StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, StandardCharsets.UTF_8);

    private String classpath;

    private VendorJavaCompiler() {
    }

    /**
     * Each call makes a new instance with its own file manager and class path cache, while all
     * instances share the memory class loader.
     */
    public static VendorJavaCompiler string() {
        return new VendorJavaCompiler();
    }

    /**
     * @return the name of the top-level class named like the file, or null when compiling failed
     * (the diagnostics are logged)
     */
    public String compile(String name, String source) {
        // Strips the .java extension, e.g. UserService.java gives UserService; a name without it
        // stays unchanged.
        String simpleName = StringUtils.removeEnd(name, JavaFileObject.Kind.SOURCE.extension);
        Map<String, ByteArrayOutputStream> outputs = new LinkedHashMap<>();
        // Only output is redirected; sources and the class path are still read through the
        // standard file manager.
        ForwardingJavaFileManager<StandardJavaFileManager> memoryManager = new ForwardingJavaFileManager<>(fileManager) {
            @Override
            public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
                return new SimpleJavaFileObject(URI.create("memory:///" + className.replace('.', '/') + kind.extension), kind) {
                    @Override
                    public OutputStream openOutputStream() {
                        // One stream per class name, so nested classes such as a.b.C$D get their
                        // own entries.
                        return outputs.computeIfAbsent(className, key -> new ByteArrayOutputStream());
                    }
                };
            }
        };
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        // -proc:none turns off annotation processing, so processors on the class path do not run
        // during compilation.
        Boolean success = compiler.getTask(null, memoryManager, diagnostics, Arrays.asList("-proc:none", "-classpath", classpath()),
                null, Collections.singletonList(new StringJavaObject(simpleName, source))).call();
        if (!Boolean.TRUE.equals(success)) {
            log.error("【java编译器】{}编译失败：\n{}", name, diagnostics.getDiagnostics().stream()
                    .map(diagnostic -> "line " + diagnostic.getLineNumber() + ": " + diagnostic.getMessage(null))
                    .collect(Collectors.joining("\n")));
            return null;
        }
        outputs.forEach((className, bytes) -> ClassLoaders.memory().add(className, bytes.toByteArray()));
        // getShortName turns a.b.UserService into UserService and a nested a.b.UserService$Inner
        // into UserService.Inner, so only the top-level class named like the file matches; if none
        // does, null is returned even though the classes were added.
        return outputs.keySet().stream().filter(className -> ClassUtils.getShortName(className).equals(simpleName))
                .findFirst().orElse(null);
    }

    public ClassLoader getClassLoader() {
        return ClassLoaders.memory();
    }

    /**
     * Synchronized so the class path is computed only once even when compiles run concurrently.
     */
    private synchronized String classpath() {
        if (null == classpath) {
            Set<String> paths = new LinkedHashSet<>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                paths.add(entry);
                paths.addAll(manifestClassPath(new File(entry)));
            }
            for (ClassLoader loader = Thread.currentThread().getContextClassLoader(); null != loader; loader = loader.getParent()) {
                if (loader instanceof URLClassLoader urlClassLoader) {
                    // URLs that are not plain files, for which Paths.get throws, become empty
                    // strings and are dropped.
                    Arrays.stream(urlClassLoader.getURLs()).map(url -> toPath(url.toString())).filter(StringUtils::isNotEmpty).forEach(paths::add);
                }
            }
            classpath = String.join(File.pathSeparator, paths);
        }
        return classpath;
    }

    /**
     * The Class-Path entries of a jar's manifest, which are URLs relative to the jar.
     */
    private static Set<String> manifestClassPath(File file) {
        Set<String> paths = new LinkedHashSet<>();
        if (!file.isFile() || !file.getName().endsWith(".jar")) {
            return paths;
        }
        try (JarFile jar = new JarFile(file)) {
            Manifest manifest = jar.getManifest();
            String value = null == manifest ? null : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            URL base = file.toURI().toURL();
            // Entries are split on whitespace and resolved against the jar's URL, e.g. lib/x.jar
            // next to /opt/app/boot.jar becomes /opt/app/lib/x.jar; no manifest or no Class-Path
            // attribute gives none.
            for (String entry : StringUtils.split(StringUtils.defaultString(value))) {
                paths.add(toPath(new URL(base, entry).toString()));
            }
        } catch (IOException e) {
            log.warn("【java编译器】无法读取{}的清单：{}", file, e.getMessage());
        }
        paths.remove("");
        return paths;
    }

    private static String toPath(String url) {
        try {
            return Paths.get(URI.create(url)).toString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    @Override
    public void close() throws IOException {
        fileManager.close();
    }
}
