/*
 * Runtime annotation for a type that imports RestBeanAutoConfigure and BeanConfig into the Spring
 * context, and carries a basePackages setting that stays readable at runtime.
 */
package dev.miretec.framework.beans.annotations;

import dev.miretec.framework.config.BeanConfig;
import dev.miretec.framework.config.RestBeanAutoConfigure;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({RestBeanAutoConfigure.class, BeanConfig.class})
public @interface EnableRestBeanDetect {
    // Defaults to the single package dev.miretec.project.
    String[] basePackages() default {"dev.miretec.project"};
}
