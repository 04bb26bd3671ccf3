/*
 * Lets one annotation both register a class as a RestController and map its request paths.
 */
package dev.miretec.framework.beans.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * A RestController mapped to the given paths.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@RestController
@RequestMapping
public @interface RestMapping {

    /**
     * AliasFor forwards this value to RequestMapping, so RestMapping("/books") maps like
     * RequestMapping("/books"); left empty, no path prefix is added.
     */
    @AliasFor(annotation = RequestMapping.class)
    String[] value() default {};
}
