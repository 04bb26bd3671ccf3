/*
 * Runtime-retained annotation for types that lists ConditionalValidGroupProvider classes, empty by
 * default. It also carries two flags, codeless and nameless, which both default to false.
 */
package dev.miretec.framework.validation.spi;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ConditionalGroup {

    /**
     * 条件验证组提供者实现类
     *
     * @return Class
     */
    Class<? extends ConditionalValidGroupProvider<?>>[] value() default {};

    /**
     * 是否不需要编码
     *
     * @return boolean
     */
    boolean codeless() default false;

    /**
     * 是否不需要名称
     *
     * @return boolean
     */
    boolean nameless() default false;
}
