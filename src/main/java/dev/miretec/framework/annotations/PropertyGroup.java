/*
 * Declares a named group on a type, with a code, an icon that defaults to info-circle and an
 * initial flag; it can be repeated through PropertyGroups.
 */
package dev.miretec.framework.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Repeatable(PropertyGroups.class)
public @interface PropertyGroup {
    // name and code have no defaults, so each declaration must supply both.
    String name();
    String code();
    String icon() default "info-circle";
    boolean initial() default false;
}
