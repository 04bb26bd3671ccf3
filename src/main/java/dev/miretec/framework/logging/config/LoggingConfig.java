package dev.miretec.framework.logging.config;

import dev.miretec.framework.logging.advice.LogAdvice;
import dev.miretec.framework.logging.controller.LogController;
import dev.miretec.framework.logging.service.LogManager;
import dev.miretec.framework.logging.service.LogService;
import dev.miretec.framework.logging.service.SimpleAuthenticationLogger;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;

/**
 * Turns on aspect proxies so the LogAdvice bean is applied to controllers. The imported service,
 * logger and controller are the same beans an application scan of the framework finds (not doubled).
 */
@EnableAspectJAutoProxy
@Import({LogService.class, SimpleAuthenticationLogger.class, LogController.class})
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
