/*
 * Describes role queries, combining the name matching from NameLikeQo with equality on the admin
 * and system flags.
 */
package dev.miretec.framework.user.domain;

import dev.miretec.framework.domain.base.NameLikeQo;
import dev.miretec.framework.domain.po.Role;
import dev.miretec.framework.query.QueryDefinition;

import java.util.List;

public class RoleQo extends NameLikeQo<Role> {
    private Boolean admin;
    private Boolean system;
    private List<String> additions;

    public RoleQo() {
    }

    @Override
    public QueryDefinition queryBuilder() {
        // Builds on the base name-like definition and ANDs one condition on the admin flag and one
        // on the system flag.
        return super.queryBuilder().<Role>mutate()
                .and(Role::getAdmin).eq(this.admin)
                .and(Role::getSystem).eq(this.system);
    }

    /**
     * Always false, so a role query is never treated as empty, even when no criteria are set.
     */
    public boolean isEmpty() {
        return false;
    }

    public Boolean getAdmin() {
        return this.admin;
    }

    public Boolean getSystem() {
        return this.system;
    }

    public List<String> getAdditions() {
        return this.additions;
    }

    public void setAdmin(final Boolean admin) {
        this.admin = admin;
    }

    public void setSystem(final Boolean system) {
        this.system = system;
    }

    public void setAdditions(final List<String> additions) {
        this.additions = additions;
    }
}
