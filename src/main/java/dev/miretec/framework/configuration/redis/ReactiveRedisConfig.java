/*
 * Builds the reactive Redis beans that @EnableReactiveRedis imports. Both templates share one
 * LettuceConnectionFactory, which must already be a bean because this class creates none. The
 * string template uses string keys and values. The generic template writes keys and hash keys as
 * strings and values and hash values as JSON through the serializer from
 * JacksonRedisSerializerFactory. Both templates are then wrapped in a single
 * ReactiveRedisOperations bean.
 */
package dev.miretec.framework.configuration.redis;

import dev.miretec.framework.utils.ReactiveRedisOperations;

import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.ReactiveRedisTemplate;
import org.springframework.data.redis.core.ReactiveStringRedisTemplate;
import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializationContext;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

public class ReactiveRedisConfig {
  @Bean
  public ReactiveStringRedisTemplate reactiveStringRedisTemplate(LettuceConnectionFactory lettuceConnectionFactory) {
    return new ReactiveStringRedisTemplate(lettuceConnectionFactory);
  }

  @Bean
  public ReactiveRedisTemplate<String, Object> reactiveRedisTemplate(LettuceConnectionFactory lettuceConnectionFactory) {
    // Values and hash values go through this serializer, so anything written or read with this
    // template must be mappable by it; keys stay plain strings and remain readable from the string
    // template.
    Jackson2JsonRedisSerializer<Object> jacksonSerializer = JacksonRedisSerializerFactory.produce();
    RedisSerializer<String> stringSerializer = new StringRedisSerializer();
    RedisSerializationContext<String, Object> serializationContext = RedisSerializationContext.<String, Object>newSerializationContext()
        .key(stringSerializer)
        .value(jacksonSerializer)
        .hashKey(stringSerializer)
        .hashValue(jacksonSerializer)
        .build();
    return new ReactiveRedisTemplate<>(lettuceConnectionFactory, serializationContext);
  }

  /**
   * Spring injects the two template beans above, so both must resolve before this wrapper is
   * built; the constructor takes the generic template first and the string template second.
   */
  @Bean
  public ReactiveRedisOperations reactiveRedisOperations(ReactiveStringRedisTemplate reactiveStringRedisTemplate,
                                                         ReactiveRedisTemplate<String, Object> reactiveRedisTemplate) {
    return new ReactiveRedisOperations(reactiveRedisTemplate, reactiveStringRedisTemplate);
  }
}
