package dev.miretec.framework.transform;

import org.springframework.core.io.buffer.DataBuffer;

import reactor.core.publisher.Mono;

/**
 * <p>
 * 数据转换器
 * </p>
 */
public interface DataBufferTransformer<T> {

    /**
     * 转换方法
     */
    Mono<DataBuffer> transform(T data);

}
