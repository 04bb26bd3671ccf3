package dev.miretec.framework.compiler.support;

import lombok.Data;
import lombok.experimental.Accessors;
import org.springframework.util.ClassUtils;

/**
 * Values of a source template: each getter fills the placeholder #{property}. Class values are
 * canonical names.
 */
@Data
@Accessors(chain = true)
public class JavaSource {

    private String packageName;

    private String className;

    private String superClass;

    private String beanClass;

    private String queryBeanClass;

    private String listViewClass;

    private String uri;

    public static JavaSource create() {
        return new JavaSource();
    }

    /**
     * The query class as a type argument: a generic one (such as the default NameLikeQo) gets the
     * bean class as its argument, so generated code never names it raw.
     */
    public String getQueryType() {
        // The query class is resolved with the default class loader, and a name that cannot be
        // resolved throws IllegalArgumentException. For example, NameLikeQo with bean class Foo
        // renders as NameLikeQo<Foo>.
        boolean generic = ClassUtils.resolveClassName(queryBeanClass, null).getTypeParameters().length > 0;
        return generic ? queryBeanClass + "<" + beanClass + ">" : queryBeanClass;
    }
}
