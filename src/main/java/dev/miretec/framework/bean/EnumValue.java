package dev.miretec.framework.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One enum constant as a value (the constant name) and its display text.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class EnumValue {
    /**
     * The constant name, which Enum.valueOf accepts back unchanged.
     */
    private String value;
    private String text;
}
