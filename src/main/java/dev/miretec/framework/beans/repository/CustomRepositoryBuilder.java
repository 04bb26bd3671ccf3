/*
 * Produces the bean definition of one repository's factory bean from a RepositoryConfiguration
 * and, as a side step, registers a named-queries bean it references; the returned builder itself
 * is not registered here, and getRegistry gives callers the registry to do so.
 */
package dev.miretec.framework.beans.repository;

import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionReaderUtils;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ResourceLoader;
import org.springframework.data.repository.config.NamedQueriesBeanDefinitionBuilder;
import org.springframework.data.repository.config.RepositoryConfiguration;
import org.springframework.data.repository.config.RepositoryConfigurationExtension;
import org.springframework.data.repository.config.RepositoryConfigurationSource;

/**
 * Builds the factory bean definition of one repository interface as the enable annotation's own
 * scan would: factory bean class, repository interface, base class, lookup strategy, lazy and
 * primary flags, named queries. Custom implementations and fragments are not looked up: the
 * generated repositories have none, and their plain bean definitions give no implementation name.
 */
class CustomRepositoryBuilder {

    private final BeanDefinitionRegistry registry;
    private final RepositoryConfigurationExtension extension;

    CustomRepositoryBuilder(BeanDefinitionRegistry registry, RepositoryConfigurationExtension extension,
                            RepositoryConfigurationSource configurationSource, ResourceLoader resourceLoader, Environment environment) {
        this.registry = registry;
        this.extension = extension;
    }

    BeanDefinitionBuilder build(RepositoryConfiguration<?> configuration) {
        // The factory bean class comes from the configuration, so a repositoryFactoryBeanClass set
        // on the enable annotation, such as DefaultReactiveRepositoryFactoryBean in the example,
        // is the one built.
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(configuration.getRepositoryFactoryBeanClassName());
        builder.getRawBeanDefinition().setSource(configuration.getSource());
        // Spring Data factory beans take the repository interface as their constructor argument.
        builder.addConstructorArgValue(configuration.getRepositoryInterface());
        builder.addPropertyValue("queryLookupStrategyKey", configuration.getQueryLookupStrategyKey());
        builder.addPropertyValue("lazyInit", configuration.isLazyInit());
        // Lazy init is set both on the factory bean's property and on the definition itself.
        builder.setLazyInit(configuration.isLazyInit());
        builder.setPrimary(configuration.isPrimary());
        configuration.getRepositoryBaseClassName().ifPresent(name -> builder.addPropertyValue("repositoryBaseClass", name));

        // Each call registers a new named-queries definition: uniqueBeanName appends #0, #1 and so
        // on to the module's named-queries name, so two repositories get two beans.
        NamedQueriesBeanDefinitionBuilder namedQueries = new NamedQueriesBeanDefinitionBuilder(extension.getDefaultNamedQueryLocation());
        // A location configured on the enable annotation replaces the store's default one.
        configuration.getNamedQueriesLocation().ifPresent(namedQueries::setLocations);
        String namedQueriesName = BeanDefinitionReaderUtils.uniqueBeanName(extension.getModuleIdentifier() + ".named-queries", registry);
        registry.registerBeanDefinition(namedQueriesName, namedQueries.build(configuration.getSource()));
        builder.addPropertyValue("namedQueries", new RuntimeBeanReference(namedQueriesName));
        return builder;
    }

    BeanDefinitionRegistry getRegistry() {
        return registry;
    }
}
