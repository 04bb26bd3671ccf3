package dev.miretec.framework.configuration.redis;

import dev.miretec.framework.utils.JacksonUtil;

import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;

/**
 * Makes the JSON serializer of Redis values, on the mapper of JacksonUtil. Values carry no type
 * information: an object is read back as a map, a collection as a list.
 */
public class JacksonRedisSerializerFactory {

  /**
   * Each call returns a new serializer over the one shared mapper.
   */
  public static Jackson2JsonRedisSerializer<Object> produce() {
    return new Jackson2JsonRedisSerializer<>(JacksonUtil.mapper(), Object.class);
  }
}
