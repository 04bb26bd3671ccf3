package dev.miretec.framework.domain.po;

import dev.miretec.framework.domain.base.AuditDomain;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.relational.core.mapping.Table;

/**
 * 用户角色，mapped for MongoDB and the relational store like {@link Department}.
 */
@Getter
@Setter
@Document("roles")
@Table("t_role")
public class Role extends AuditDomain {

    /**
     * 管理员角色（可重置他人密码）
     */
    private Boolean admin;

    /**
     * 系统内置角色
     */
    private Boolean system;
}
