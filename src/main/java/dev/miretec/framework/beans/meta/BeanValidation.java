package dev.miretec.framework.beans.meta;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * One validation rule of a property, as ValidationCandidate maps it from a constraint annotation;
 * unset members are left out of the JSON.
 */
@Data
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BeanValidation {

    private String type;

    private String message;

    private Boolean required;

    private String pattern;

    private String validator;

    private Long len;

    private Long min;

    private Long max;

    /**
     * Expressions of the ConditionOn groups the constraint belongs to.
     */
    private List<String> conditions;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Map<String, Object> props = new LinkedHashMap<>();

    public BeanValidation prop(String key, Object value) {
        props.put(key, value);
        return this;
    }
}
