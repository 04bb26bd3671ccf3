package dev.miretec.framework.domain.po;

import dev.miretec.framework.domain.tree.TreeDomain;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.relational.core.mapping.Table;

/**
 * 用户权限（菜单、按钮等）树，mapped for MongoDB and the relational store like {@link Department}.
 */
@Getter
@Setter
@Document("permissions")
@Table("t_permission")
public class Permission extends TreeDomain<Permission> {

    /**
     * 仅管理员可用
     */
    private boolean admin;

    /**
     * 权限类型
     */
    private String type;
}
