package dev.miretec.framework.user.domain;

import dev.miretec.framework.domain.po.Permission;
import dev.miretec.framework.domain.tree.TreeQo;
import dev.miretec.framework.query.LambdaQueryChain;
import dev.miretec.framework.query.QueryDefinition;
import dev.miretec.framework.query.support.DomainFunction;

import java.io.Serializable;

import org.springframework.data.domain.Sort;

public class PermissionQo extends TreeQo<Permission> {
    private Boolean admin;
    private String type;

    public PermissionQo() {
    }

    public Sort sorts() {
        return Sort.by(Sort.Order.asc("id"));
    }

    @Override
    public QueryDefinition queryBuilder() {
        return ((LambdaQueryChain) super.queryBuilder().mutate().and((DomainFunction & Serializable) (item) -> {
            return ((Permission) item).isAdmin();
        }).eq(this.admin)).and((DomainFunction & Serializable) (item) -> {
            return ((Permission) item).getType();
        }).eq(this.type);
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
