/*
 * Plain holder of a property group's name, code and icon, listed in BeanInfo's groups.
 */
package dev.miretec.framework.beans.meta;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A group of properties, from PropertyGroup.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BeanPropertyGroup {

    private String name;

    private String code;

    private String icon;
}
