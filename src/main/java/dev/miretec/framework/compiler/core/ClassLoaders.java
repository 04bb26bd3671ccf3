package dev.miretec.framework.compiler.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Class loaders of the dynamically compiled code.
 */
public final class ClassLoaders {

    /**
     * Created when ClassLoaders is first initialized, with this class's loader as parent, so
     * compiled code sees the classes the application can load.
     */
    private static final MemoryClassLoader MEMORY = new MemoryClassLoader(ClassLoaders.class.getClassLoader());

    private ClassLoaders() {
    }

    /**
     * The one loader all compiled classes live in, a child of the loader of the application.
     */
    public static MemoryClassLoader memory() {
        return MEMORY;
    }

    /**
     * Defines classes from bytes handed over by the compiler, and serves those bytes as resources
     * (a/b/C.class), since Spring reads class files to get their metadata.
     */
    public static class MemoryClassLoader extends ClassLoader {

        /**
         * Keyed by binary class name, e.g. a.b.C or a.b.C$D for a nested class; a concurrent map,
         * so add and lookups need no lock.
         */
        private final Map<String, byte[]> classes = new ConcurrentHashMap<>();

        MemoryClassLoader(ClassLoader parent) {
            super(parent);
        }

        /**
         * A class already defined under the name keeps its first definition.
         */
        public void add(String className, byte[] bytes) {
            classes.put(className, bytes);
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            // Only reached after the parent failed to find the name, so a class already on the
            // application path is never redefined from these bytes.
            byte[] bytes = classes.get(name);
            if (null == bytes) {
                throw new ClassNotFoundException(name);
            }
            // defineClass throws LinkageError if this loader already defined the name; loadClass
            // normally returns the cached class before getting here.
            return defineClass(name, bytes, 0, bytes.length);
        }

        @Override
        protected URL findResource(String name) {
            // Maps a resource path to the stored class name, e.g. a/b/C.class to a.b.C; any other
            // resource gives null, so the parent's result stands.
            byte[] bytes = name.endsWith(".class") ? classes.get(StringUtils.removeEnd(name, ".class").replace('/', '.')) : null;
            if (null == bytes) {
                return null;
            }
            try {
                // The URL carries its own handler, so no memory: protocol handler has to be
                // registered; every opened stream starts at the first stored byte.
                return new URL("memory", null, -1, "/" + name, new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) {
                        return new URLConnection(url) {
                            @Override
                            public void connect() {
                            }

                            @Override
                            public InputStream getInputStream() {
                                return new ByteArrayInputStream(bytes);
                            }
                        };
                    }
                });
            } catch (MalformedURLException e) {
                return null;
            }
        }
    }
}
