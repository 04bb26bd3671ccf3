/*
 * Tags methods or types with a required operation name and an optional module. The nested Create,
 * Update, UpdateAll, Delete and Sync annotations each carry a fixed Operation name as a
 * meta-annotation, so a method gets that name without spelling it out.
 */
package dev.miretec.framework.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Operation {
    String value();

    String module() default "";

    // Reading the name from these shortcuts needs a meta-annotation lookup, such as Spring's
    // merged annotation utilities, because the Operation sits on the shortcut type and not on the
    // method itself; Operation can sit there because annotation types count as TYPE targets.
    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    @Operation("CREATE")
    @interface Create {
    }

    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    @Operation("UPDATE")
    @interface Update {
    }

    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    @Operation("UPDATE_ALL")
    @interface UpdateAll {
    }

    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    @Operation("DELETE")
    @interface Delete {
    }

    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    @Operation("SYNC")
    @interface Sync {
    }
}
