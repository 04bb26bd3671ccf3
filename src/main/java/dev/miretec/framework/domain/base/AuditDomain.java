/*
 * Base entity adding audit data on top of Domain's id, code and name: creation and modification
 * timestamps, and the names and ids of the creator and last modifier. The Spring Data auditing
 * annotations let the framework fill createTime, modifyTime, creator and modifier when auditing is
 * enabled. creatorId and modifierId have no auditing annotation, so other code must set them
 * through their setters. Column annotations map the date and id fields to snake_case column names.
 */
package dev.miretec.framework.domain.base;

import dev.miretec.framework.annotations.Property;

import java.time.LocalDateTime;

import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.relational.core.mapping.Column;

public abstract class AuditDomain extends Domain {

    @CreatedDate
    @Property(value = "创建日期", readonly = true)
    @Column("create_time")
    protected LocalDateTime createTime;

    @LastModifiedDate
    @Property(value = "更新日期", readonly = true)
    @Column("modify_time")
    protected LocalDateTime modifyTime;

    /**
     * creator has no Column annotation, so it maps under the default name, while its paired id
     * field names its column explicitly.
     */
    @CreatedBy
    @Property(value = "创建人", readonly = true)
    protected String creator;

    @Property(readonly = true)
    @Column("creator_id")
    protected String creatorId;

    @LastModifiedBy
    @Property(value = "更新人", readonly = true)
    protected String modifier;

    @Property(readonly = true)
    @Column("modifier_id")
    protected String modifierId;

    /**
     * Fields are protected, so subclasses can also set audit values directly without the setters.
     */
    public AuditDomain() {

    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public LocalDateTime getModifyTime() {
        return modifyTime;
    }

    public String getCreator() {
        return creator;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getModifier() {
        return modifier;
    }

    public String getModifierId() {
        return modifierId;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public void setModifyTime(LocalDateTime modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }
}
