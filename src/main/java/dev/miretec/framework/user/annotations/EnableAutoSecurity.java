package dev.miretec.framework.user.annotations;

import dev.miretec.framework.configuration.redis.EnableReactiveRedis;
import dev.miretec.framework.user.config.WebSecurityConfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 启动安全配置<br>
 * 在配置类上添加此注解后会自动导入{@link WebSecurityConfig}<br>
 * 且会自动开启redis的配置
 *
 * @see WebSecurityConfig
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import(WebSecurityConfig.class)
@EnableReactiveRedis
public @interface EnableAutoSecurity {
}
