/*
 * Runtime-retained, class-level annotation that names a CodeRuleStrategy subclass, so the choice
 * can be read reflectively from the annotated type.
 */
package dev.miretec.framework.annotations;

import dev.miretec.framework.generation.CodeRuleStrategy;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CodeRule {
    // The default is the CodeRuleStrategy base class itself, so an unset value cannot be told
    // apart from explicitly naming the base class.
    @SuppressWarnings("all")
    Class<? extends CodeRuleStrategy> value() default CodeRuleStrategy.class;
}
