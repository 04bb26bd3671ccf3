/*
 * Placing this annotation on a configuration type imports LoggingConfig, which turns on aspect
 * proxies and registers the logging advice, manager, text registry and related beans.
 */
package dev.miretec.framework.logging.annotation;

import dev.miretec.framework.logging.config.LoggingConfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(LoggingConfig.class)
public @interface EnableLogging {
}
