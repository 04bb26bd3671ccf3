package dev.miretec.framework.configuration.resolver;

import java.util.List;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.ReactiveAdapterRegistry;
import org.springframework.http.codec.HttpMessageReader;
import org.springframework.http.codec.ServerCodecConfigurer;
import org.springframework.web.reactive.config.WebFluxConfigurer;
import org.springframework.web.reactive.result.method.annotation.ArgumentResolverConfigurer;

/**
 * Registers the framework's argument resolvers with WebFlux: PagedQuery, CurrentUser,
 * RequestContextBody and ValidRequestBody parameters. Found by the application's component scan.
 */
@Configuration(proxyBeanMethods = false)
public class ArgumentResolverConfig implements WebFluxConfigurer {

  /**
   * Looked up lazily: the codec configurer is a bean of the WebFlux configuration that collects
   * this configurer.
   */
  private final ObjectProvider<ServerCodecConfigurer> codecConfigurer;

  public ArgumentResolverConfig(ObjectProvider<ServerCodecConfigurer> codecConfigurer) {
    this.codecConfigurer = codecConfigurer;
  }

  /**
   * WebFlux consults custom resolvers after its built-in annotation resolvers, so a parameter
   * claimed by a built-in one never reaches these.
   */
  @Override
  public void configureArgumentResolvers(ArgumentResolverConfigurer configurer) {
    // The shared registry lets resolvers accept reactive wrapper types such as Mono.
    ReactiveAdapterRegistry registry = ReactiveAdapterRegistry.getSharedInstance();
    // Fetched on each call rather than injected. The body resolvers decode with the same
    // configured readers as RequestBody.
    List<HttpMessageReader<?>> readers = codecConfigurer.getObject().getReaders();
    configurer.addCustomResolver(new PageQueryArgumentResolver(registry), new UserArgumentResolver(registry),
        new RequestContextBodyArgumentResolver(readers, registry), new ValidRequestBodyArgumentResolver(readers, registry));
  }
}
