/*
 * Marking a configuration class with this annotation imports ReactiveRedisConfig, which registers
 * the string and JSON reactive Redis templates and the ReactiveRedisOperations wrapper built on
 * them.
 */
package dev.miretec.framework.configuration.redis;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
@Import(ReactiveRedisConfig.class)
public @interface EnableReactiveRedis {
}
