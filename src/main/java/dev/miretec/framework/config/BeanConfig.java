package dev.miretec.framework.config;

import dev.miretec.framework.beans.meta.BeanController;
import dev.miretec.framework.beans.resolver.DynamicRestBeanResolver;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Imported by EnableRestBeanDetect: the resolver of the RestBean classes and the controller that
 * describes them. The controller is declared here as well because a scanned BeanController has its
 * condition checked before this class's beans exist.
 */
@Configuration(proxyBeanMethods = false)
public class BeanConfig {

    /**
     * With proxyBeanMethods off, calling these methods directly makes new instances. Get the beans
     * from the context instead.
     */
    @Bean
    public DynamicRestBeanResolver dynamicRestBeanResolver() {
        return new DynamicRestBeanResolver();
    }

    @Bean
    public BeanController beanController() {
        return new BeanController();
    }
}
