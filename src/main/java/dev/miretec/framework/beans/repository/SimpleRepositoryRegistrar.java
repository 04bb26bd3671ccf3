/*
 * Registers one repository interface as a Spring Data repository bean for a single store, which is
 * described by an enable annotation type and its configuration extension. init must run before
 * register, because it builds the annotation-based configuration source and the
 * CustomRepositoryBuilder that register relies on; both stay null until then. register accepts
 * only classes assignable to one of the supported types and turns each one into a bean definition
 * in the registry passed to init.
 */
package dev.miretec.framework.beans.repository;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.AnnotatedGenericBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanNameGenerator;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.data.repository.config.AnnotationRepositoryConfigurationSource;
import org.springframework.data.repository.config.DefaultRepositoryConfiguration;
import org.springframework.data.repository.config.RepositoryConfiguration;
import org.springframework.data.repository.config.RepositoryConfigurationExtension;
import org.springframework.data.repository.config.RepositoryConfigurationSource;

class SimpleRepositoryRegistrar implements RepositoryRegistrar {

    private final RepositoryConfigurationExtension extension;
    /**
     * Set by init; a second init replaces both this and the builder with ones for the new metadata
     * and registry.
     */
    private RepositoryConfigurationSource configurationSource;
    private CustomRepositoryBuilder builder;

    private final Class<? extends Annotation> annotationType;
    private final List<Class<?>> supportedTypes;

    SimpleRepositoryRegistrar(Class<? extends Annotation> annotationType, RepositoryConfigurationExtension extension, Class<?>... supportedTypes) {
        this.annotationType = annotationType;
        this.extension = extension;
        // Arrays.asList gives a fixed-size list over the varargs array.
        this.supportedTypes = Arrays.asList(supportedTypes);
    }

    @Override
    public RepositoryRegistrar init(AnnotationMetadata metadata, ResourceLoader resourceLoader, Environment environment, BeanDefinitionRegistry registry, BeanNameGenerator generator) {
        this.configurationSource = new AnnotationRepositoryConfigurationSource(metadata, this.annotationType, resourceLoader, environment, registry, generator);
        this.builder = new CustomRepositoryBuilder(registry, extension, configurationSource, resourceLoader, environment);
        return this;
    }

    @Override
    public void register(Class<?> clazz) {
        // For example, with supported type DefaultRepository, an interface extending it passes,
        // and any other class is ignored without error.
        if (supportedTypes.stream().anyMatch(type -> ClassUtils.isAssignable(clazz, type))) {
            register(clazz, configurationSource, builder);
        }
    }


    private void register(Class<?> clazz, final RepositoryConfigurationSource configurationSource, final CustomRepositoryBuilder builder) {
        // The definition only carries the interface class (annotated, as a scanned one, so Spring
        // Data can name the repository) for DefaultRepositoryConfiguration; the registered bean
        // comes from the builder.
        BeanDefinition origin = new AnnotatedGenericBeanDefinition(clazz);
        origin.setScope(BeanDefinition.SCOPE_SINGLETON);

        RepositoryConfiguration<? extends RepositoryConfigurationSource> configuration = new DefaultRepositoryConfiguration<>(
                configurationSource, origin, extension);
        BeanDefinitionBuilder definitionBuilder = builder.build(configuration);

        // Both postProcess overloads run, the generic one first and then the annotation-specific
        // one; the cast holds because init always creates an
        // AnnotationRepositoryConfigurationSource.
        extension.postProcess(definitionBuilder, configurationSource);
        extension.postProcess(definitionBuilder, (AnnotationRepositoryConfigurationSource) configurationSource);
        AbstractBeanDefinition beanDefinition = definitionBuilder.getBeanDefinition();
        // The primary flag is taken from the configuration built over the origin definition.
        beanDefinition.setPrimary(configuration.isPrimary());

        // The name is the uncapitalized simple name, so FooRepo becomes fooRepo, whatever the
        // BeanNameGenerator would produce.
        String beanName = StringUtils.uncapitalize(clazz.getSimpleName());
        // Tells the container the object type of the factory-produced bean, so lookups by the
        // interface type can match without creating the bean first.
        beanDefinition.setAttribute(org.springframework.beans.factory.FactoryBean.OBJECT_TYPE_ATTRIBUTE, clazz);
        builder.getRegistry().registerBeanDefinition(beanName, beanDefinition);
    }
}
