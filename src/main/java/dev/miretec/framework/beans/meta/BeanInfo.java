package dev.miretec.framework.beans.meta;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Description of a bean class: its properties and groups, and for a RestBean its name, code,
 * search (query class) and columns (list view class) properties and meta entries.
 */
@Data
public class BeanInfo {

    private String name;

    private String code;

    private String superType;

    private List<BeanProperty> properties;

    private List<BeanPropertyGroup> groups;

    private List<BeanProperty> search;

    private List<BeanProperty> columns;

    private Map<String, String> meta = new LinkedHashMap<>();

    /**
     * A repeated key replaces the value but keeps its first position, as LinkedHashMap keeps
     * insertion order.
     */
    public void set(String key, String value) {
        meta.put(key, value);
    }
}
