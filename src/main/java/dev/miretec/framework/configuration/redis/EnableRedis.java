/*
 * Marking a configuration class with this annotation imports RedisConfig, so that class's bean
 * definitions join the context only where the annotation is used.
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
@Import(RedisConfig.class)
public @interface EnableRedis {
}
