/*
 * Holds one heap-allocating DefaultDataBufferFactory, created when the class loads, and hands that
 * same instance to every caller, such as ResultDataTransformer.
 */
package dev.miretec.framework.transform;

import org.springframework.core.io.buffer.DataBufferFactory;
import org.springframework.core.io.buffer.DefaultDataBufferFactory;

/**
 * <p>
 * DataBufferFactory 共享
 * </p>
 */
public final class SharedDataBufferFactory {

    /**
     * 创建一个默认的，堆内分配
     */
    private static final DataBufferFactory defaultFactory = new DefaultDataBufferFactory();

    public static DataBufferFactory getDefaultFactory() {
        return defaultFactory;
    }

}
