package dev.miretec.framework.logging.config;

import dev.miretec.framework.logging.advice.LogAdvice;
import dev.miretec.framework.logging.service.LogManager;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * Turns on aspect proxies so the LogAdvice bean is applied to controllers.
 */
@EnableAspectJAutoProxy
public class LoggingConfig {

    @Bean
    public LogAdvice logAdvice(LogManager manager) {
        return new LogAdvice(manager);
    }

    @Bean
    public LoggingTextRegistry loggingTextRegistry(List<LoggingTextModifier> modifiers) {
        return new LoggingTextRegistry(modifiers);
    }

    @Bean
    public LogManager logManager() {
        return new LogManager();
    }
}
