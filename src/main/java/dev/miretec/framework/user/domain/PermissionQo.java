/*
 * Describes permission tree queries, adding equality filters on the admin flag and type and
 * ordering results by ascending id.
 */
package dev.miretec.framework.user.domain;

import dev.miretec.framework.domain.po.Permission;
import dev.miretec.framework.domain.tree.TreeQo;
import dev.miretec.framework.query.QueryDefinition;

import org.springframework.data.domain.Sort;

public class PermissionQo extends TreeQo<Permission> {
    private Boolean admin;
    private String type;

    public PermissionQo() {
    }

    public Sort sorts() {
        // Results are ordered by id ascending.
        return Sort.by(Sort.Order.asc("id"));
    }

    @Override
    public QueryDefinition queryBuilder() {
        // Mutates the inherited tree query definition, adding an AND equality condition on the
        // admin flag and another on type.
        return super.queryBuilder().<Permission>mutate()
                .and(Permission::isAdmin).eq(this.admin)
                .and(Permission::getType).eq(this.type);
    }

    public Boolean getAdmin() {
        return this.admin;
    }

    public String getType() {
        return this.type;
    }

    public void setAdmin(final Boolean admin) {
        this.admin = admin;
    }

    public void setType(final String type) {
        this.type = type;
    }
}
