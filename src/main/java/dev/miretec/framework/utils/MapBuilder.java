/*
 * Chains puts onto one HashMap and hands out that same map.
 */
package dev.miretec.framework.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Fluent builder of a HashMap.
 */
public class MapBuilder<K, V> {

    private final Map<K, V> map = new HashMap<>();

    public static <K, V> MapBuilder<K, V> builder() {
        return new MapBuilder<>();
    }

    public MapBuilder<K, V> put(K key, V value) {
        map.put(key, value);
        return this;
    }

    public Map<K, V> build() {
        // Returns the builder's own map, not a copy, so later puts still change it.
        return map;
    }
}
