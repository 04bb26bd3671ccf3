package dev.miretec.framework.transform;

import dev.miretec.framework.bean.Result;
import dev.miretec.framework.utils.JacksonUtil;

import java.nio.charset.StandardCharsets;

import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.core.io.buffer.DataBufferFactory;

import reactor.core.publisher.Mono;

/**
 * <p>
 * http 响应体数据转换
 * </p>
 */
public class ResultDataTransformer implements DataBufferTransformer<Result<?>> {

    /**
     * Shared process-wide factory, so every transformer wraps bytes through the same
     * heap-allocating instance.
     */
    private final DataBufferFactory factory;

    {
        this.factory = SharedDataBufferFactory.getDefaultFactory();
    }

    @Override
    public Mono<DataBuffer> transform(Result<?> source) {
        // A Result that fails to serialize yields an empty Mono rather than an error; JSON is
        // written as UTF-8.
        return JacksonUtil.toJson(source)
                .map(json -> json.getBytes(StandardCharsets.UTF_8))
                .map(factory::wrap)
                .map(Mono::just)
                .orElse(Mono.empty());
    }

}
