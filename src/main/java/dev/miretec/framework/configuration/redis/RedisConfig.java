/*
 * Builds the blocking RedisTemplate bean. Keys and hash keys are plain strings, while values and
 * hash values go through the shared Jackson serializer, so stored values carry no type information
 * and read back as maps or lists.
 */
package dev.miretec.framework.configuration.redis;

import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * Blocking counterpart of ReactiveRedisConfig, imported by EnableRedis: string keys, JSON values.
 */
public class RedisConfig {
  @Bean
  public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory redisConnectionFactory) {
    // The same serializer instance is set for values and hash values, so both use the same JSON
    // form.
    Jackson2JsonRedisSerializer<Object> jacksonSerializer = JacksonRedisSerializerFactory.produce();
    RedisTemplate<String, Object> template = new RedisTemplate<>();
    template.setConnectionFactory(redisConnectionFactory);
    template.setKeySerializer(new StringRedisSerializer());
    template.setHashKeySerializer(new StringRedisSerializer());
    template.setValueSerializer(jacksonSerializer);
    template.setHashValueSerializer(jacksonSerializer);
    return template;
  }
}
