package dev.miretec.framework.compiler.support;

import java.net.URI;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

/**
 * Source file backed by an in-memory string rather than a file on disk.
 */
public class StringJavaObject extends SimpleJavaFileObject {
    private final String content;

    public StringJavaObject(String filename, String content) {
        super(stringJavaObjectUri(filename), JavaFileObject.Kind.SOURCE);
        this.content = content;
    }

    private static URI stringJavaObjectUri(String name) {
        return URI.create("string:///" + name + JavaFileObject.Kind.SOURCE.extension);
    }

    @Override
    public CharSequence getCharContent(boolean ignoreEncodingErrors) {
        return content;
    }

}
