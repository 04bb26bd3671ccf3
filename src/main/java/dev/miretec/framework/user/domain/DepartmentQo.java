/*
 * Describes department tree queries, adding an additional string to the inherited tree criteria.
 */
package dev.miretec.framework.user.domain;

import dev.miretec.framework.domain.po.Department;
import dev.miretec.framework.domain.tree.TreeQo;

import org.apache.commons.lang3.StringUtils;

public class DepartmentQo extends TreeQo<Department> {
    private String additional;

    public DepartmentQo() {
    }

    @Override
    public boolean isEmpty() {
        // The query counts as empty only when the tree criteria are empty and additional is blank;
        // a whitespace-only value still counts as blank.
        return super.isEmpty() && StringUtils.isBlank(this.additional);
    }

    public String getAdditional() {
        return this.additional;
    }

    public void setAdditional(final String additional) {
        this.additional = additional;
    }
}
