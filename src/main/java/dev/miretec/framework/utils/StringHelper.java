/*
 * String helpers that turn null into an empty string and join mapped collection elements with
 * commas.
 */
package dev.miretec.framework.utils;

import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 字符串相关工具类
 *
 */
public class StringHelper {

    public static String getObjectValue(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * Blank or null mapped values are skipped, so elements mapping to a, null and b yield "a,b". A
     * null or empty collection yields "".
     */
    public static <T> String join(Collection<T> collection, Function<T, String> mapper) {
        return CollectionUtils.isNotEmpty(collection) ? collection.stream().map(mapper).filter(StringUtils::isNoneBlank).collect(Collectors.joining(",")) : "";
    }
}
