/*
 * Contract for registering Spring Data repository interfaces produced at runtime. Callers get an
 * instance from newInstance and must call init with the import context before register, then pass
 * each class to register.
 */
package dev.miretec.framework.beans.repository;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanNameGenerator;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.type.AnnotationMetadata;

public interface RepositoryRegistrar {

    RepositoryRegistrar init(AnnotationMetadata metadata, ResourceLoader resourceLoader, Environment environment, BeanDefinitionRegistry registry, BeanNameGenerator generator);

    void register(Class<?> clazz);

    static RepositoryRegistrar newInstance(final AnnotationMetadata metadata) {
        return new RepositoryRegistrarComposite(metadata);
    }


}
