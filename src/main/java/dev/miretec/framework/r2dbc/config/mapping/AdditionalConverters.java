/*
 * Adds two Spring conversions used in R2DBC mapping: one reads a byte buffer as a Boolean, the
 * other parses a JSON string into a typed collection. Both are enum singletons, gathered into
 * ADDING_CONVERTERS once when the class loads.
 */
package dev.miretec.framework.r2dbc.config.mapping;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import dev.miretec.framework.utils.JacksonUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.converter.Converter;
import org.springframework.core.convert.converter.GenericConverter;
import org.springframework.lang.NonNull;

public final class AdditionalConverters {

    /**
     * Fixed-size list from Arrays.asList. Its element type is Object because it holds both a
     * Converter and a GenericConverter.
     */
    public static List<Object> ADDING_CONVERTERS;

    static {
        ADDING_CONVERTERS = Arrays.asList(
                ByteBufferToBooleanConverter.INSTANCE,
                StringToCollectionConverter.INSTANCE
        );
    }

    public enum StringToCollectionConverter implements GenericConverter {

        INSTANCE;

        @Override
        public Set<ConvertiblePair> getConvertibleTypes() {
            return Collections.singleton(new ConvertiblePair(String.class, Collection.class));
        }

        @Override
        public Object convert(Object source, @NonNull TypeDescriptor sourceType, @NonNull TypeDescriptor targetType) {
            // ObjectUtils.isEmpty is true for null and for "", so both give a null collection
            // rather than a parse error.
            if (ObjectUtils.isEmpty(source)) {
                return null;
            }
            String json = (String) source;
            TypeDescriptor elemType = targetType.getElementTypeDescriptor();
            // A raw Collection target has no element descriptor, so the JSON is parsed by the
            // one-argument fromJson with no element type to guide it.
            if (null == elemType) {
                return JacksonUtil.fromJson(json);
            }
            // Builds the full generic type from the target and its element. For example, a
            // List<Long> target makes the text [1,2] read with Long elements instead of Jackson's
            // default Integer.
            JavaType jsonType = TypeFactory.defaultInstance().constructParametricType(targetType.getType(),
                    elemType.getType());
            return JacksonUtil.fromJson(json, jsonType);
        }
    }

    /**
     * 从字节缓冲（首字节为1即真）到 Boolean
     */
    public enum ByteBufferToBooleanConverter implements Converter<ByteBuffer, Boolean> {

        INSTANCE;

        @Override
        public Boolean convert(ByteBuffer source) {
            // The relative get reads the byte at the buffer's current position and moves the
            // position forward. Any byte other than 1 yields false.
            return source.get() == 1;
        }
    }
}
