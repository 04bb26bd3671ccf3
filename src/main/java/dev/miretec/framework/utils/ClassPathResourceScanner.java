/*
 * Scans packages on the class path and yields the classes that match one type filter: either
 * carrying an annotation or assignable to a super type. The static factories choose the filter,
 * and the private constructor installs only that filter. scan asks the inherited
 * findCandidateComponents for each package and loads each found class name with this class's own
 * class loader. It drops names that fail to load and removes classes found more than once. The
 * result is a lazy Stream, so scanning runs only when the stream is consumed.
 */
package dev.miretec.framework.utils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.core.type.filter.TypeFilter;
import org.springframework.lang.NonNull;
import org.springframework.util.ClassUtils;
import org.springframework.util.CollectionUtils;

/**
 * 类路径资源扫描器
 *
 */
public class ClassPathResourceScanner extends ClassPathScanningCandidateComponentProvider {
    private final TypeFilter filter;

    public static ClassPathResourceScanner forAnnotation(Class<? extends Annotation> annoType) {
        return new ClassPathResourceScanner(new AnnotationTypeFilter(annoType));
    }

    public static ClassPathResourceScanner forSuperType(Class<?> superType) {
        return new ClassPathResourceScanner(new AssignableTypeFilter(superType));
    }

    private ClassPathResourceScanner(TypeFilter filter) {
        // Passing false turns off Spring's default include filters for stereotype annotations such
        // as @Component.
        super(false);
        this.filter = filter;
        // Clears any inherited filters so that the given filter is the only include filter.
        resetFilters(false);
        addIncludeFilter(filter);
    }

    /**
     * Each class is matched by the stored filter alone, bypassing the include and exclude filter
     * lists.
     */
    @Override
    protected boolean isCandidateComponent(@NonNull MetadataReader metadataReader) throws IOException {
        return this.filter.match(metadataReader, this.getMetadataReaderFactory());
    }

    /**
     * Accepts every definition, including interfaces and abstract classes, which the default check
     * would reject. This lets forSuperType return interfaces that extend the super type.
     */
    @Override
    protected boolean isCandidateComponent(@NonNull AnnotatedBeanDefinition beanDefinition) {
        return true;
    }

    /**
     * Returns null when the definition has no class name or the class cannot be loaded; scan
     * filters these nulls out.
     */
    private Class<?> resolveType(BeanDefinition definition, ClassLoader cl) {
        if (null != definition.getBeanClassName()) {
            try {
                return ClassUtils.forName(definition.getBeanClassName(), cl);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        return null;
    }

    public Stream<Class<?>> scan(Collection<String> packageNames) {
        ClassLoader cl = this.getClass().getClassLoader();
        Stream<Class<?>> stream = packageNames.stream().flatMap(packageName -> {
            Set<BeanDefinition> definitions = this.findCandidateComponents(packageName);
            if (CollectionUtils.isEmpty(definitions)) {
                return Stream.empty();
            }
            return definitions.stream().map(definition -> this.resolveType(definition, cl)).filter(Objects::nonNull);
        });
        // A class found under overlapping packages, such as com.a and com.a.b, appears only once.
        return stream.distinct();
    }

    public Stream<Class<?>> scan(String... packageNames) {
        return scan(Arrays.asList(packageNames));
    }
}
