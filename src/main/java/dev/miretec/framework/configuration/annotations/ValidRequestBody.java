package dev.miretec.framework.configuration.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a parameter read from the JSON body, validated and given the current user
 * (ValidRequestBodyArgumentResolver). The name starts with Valid, which is how WebFlux knows to
 * validate the body.
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ValidRequestBody {
}
