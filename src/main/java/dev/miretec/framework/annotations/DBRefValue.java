/*
 * Runtime field annotation whose required value names a Po subclass that is associated with the
 * annotated field.
 */
package dev.miretec.framework.annotations;

import dev.miretec.framework.domain.base.Po;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
@Documented
public @interface DBRefValue {
    Class<? extends Po> value();
}
