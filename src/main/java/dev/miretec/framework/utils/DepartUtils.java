package dev.miretec.framework.utils;

import dev.miretec.framework.domain.po.Department;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 部门工具类
 */
public class DepartUtils {

    /**
     * The ids of the given departments, without duplicates; null gives an empty set.
     */
    public static Set<String> mergeDeparts(List<Department> departments) {
        if (null == departments) {
            return new LinkedHashSet<>();
        }
        // Null entries are skipped. The order follows the list and keeps first occurrences, and a
        // null id still enters the set once.
        return departments.stream().filter(Objects::nonNull).map(Department::getId)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
