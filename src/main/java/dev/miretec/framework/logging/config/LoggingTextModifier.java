package dev.miretec.framework.logging.config;

import java.util.Map;

/**
 * 日志文本转换器，自定义服务使用在 Spring 中注册为 Component，并实现本接口
 */
public interface LoggingTextModifier {
    /**
     * 修改文本储存结果
     *
     * @param mapping 业务标识到展示文本的映射
     */
    void modify(Map<String, String> mapping);
}
