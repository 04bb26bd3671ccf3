/*
 * Holds the tree fields shared by persisted entities: a parent id, the stored ancestor id path and
 * depth, plus a children list built in memory. The self-bound type parameter makes children the
 * concrete subclass type.
 */
package dev.miretec.framework.domain.tree;

import dev.miretec.framework.domain.base.AuditDomain;

import java.util.List;

import org.springframework.data.annotation.Transient;
import org.springframework.data.relational.core.mapping.Column;

public abstract class TreeDomain<T extends TreeDomain<T>> extends AuditDomain {

    /**
     * Serves as both id and code of the shared RootTreeNode instance, so top-level nodes can point
     * their parent at it.
     */
    public static final String ROOT = "0";

    /**
     * 父级 id
     */
    @Column("parent_id")
    private String parentId;

    /**
     * 保存父 id 路径，方便查询（["0", "100001"]）根节点 parentIds = []
     */
    @Column("parent_ids")
    private List<String> parentIds;

    /**
     * 树的深度（0，1，2）根节点 depth = 0
     */
    private Integer depth;

    /**
     * Not persisted, so children stays null until the code that builds the tree sets it.
     */
    @Transient
    private List<T> children;

    public String getParentId() {
        return parentId;
    }

    public List<String> getParentIds() {
        return parentIds;
    }

    public Integer getDepth() {
        return depth;
    }

    public List<T> getChildren() {
        return children;
    }

    public void setParentId(final String parentId) {
        this.parentId = parentId;
    }

    public void setParentIds(final List<String> parentIds) {
        this.parentIds = parentIds;
    }

    public void setDepth(final Integer depth) {
        this.depth = depth;
    }

    public void setChildren(final List<T> children) {
        this.children = children;
    }
}
