package dev.miretec.framework.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.Optional;

import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

/**
 * JSON helpers on one shared mapper: java.time types as ISO strings, unknown properties ignored.
 */
public class JacksonUtil {

    /**
     * Built once. The builder also turns off failing on unknown properties, and empty beans are
     * written as {} instead of failing.
     */
    private static final ObjectMapper MAPPER = Jackson2ObjectMapperBuilder.json()
            .featuresToDisable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .build();

    /**
     * This is the shared instance, so reconfiguring it changes the behaviour of every method here.
     */
    public static ObjectMapper mapper() {
        return MAPPER;
    }

    /**
     * Empty when the value cannot be written.
     */
    public static Optional<String> toJson(Object value) {
        try {
            // A null value gives the text "null", not an empty Optional.
            return Optional.of(MAPPER.writeValueAsString(value));
        } catch (JsonProcessingException e) {
            return Optional.empty();
        }
    }

    /**
     * Untyped read: objects become maps, arrays lists. Null when the text is not JSON.
     */
    public static Object fromJson(String json) {
        return fromJson(json, MAPPER.constructType(Object.class));
    }

    public static <T> T fromJson(String json, JavaType type) {
        try {
            // The text "null" also yields null, so a null result does not by itself mean the input
            // was invalid.
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            return null;
        }
    }
}
