package dev.miretec.framework.configuration.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a parameter read from the request body like RequestBody; a Domain body also gets the
 * current user (RequestContextBodyArgumentResolver).
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RequestContextBody {

    /**
     * Whether a missing body is an error.
     */
    boolean required() default true;
}
