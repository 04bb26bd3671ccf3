/*
 * Department entity in a tree of departments, stored as MongoDB documents in the departments
 * collection and as rows of table t_department. Besides the tree data inherited from TreeDomain,
 * it keeps a full name, a primary flag, a manager, a phone, an address, a leaf flag and a depth
 * level. Only fullName has an explicit column name; the other fields map under their default
 * names.
 */
package dev.miretec.framework.domain.po;

import dev.miretec.framework.domain.tree.TreeDomain;

import lombok.Builder;

import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

@Document("departments")
@Table("t_department")
@Builder
public class Department extends TreeDomain<Department> {

    public static final String PUBLIC = "public";

    /**
     * 全称
     */
    @Column("full_name")
    private String fullName;

    /**
     * 单位
     */
    private Boolean primary;

    /**
     * 负责人
     */
    private String manager;

    /**
     * 电话
     */
    private String phone;

    /**
     * 地址
     */
    private String address;

    /**
     * 子节点
     */
    private Boolean leaf;

    /**
     * 几级节点
     */
    private Integer pos;

    public String getFullName() {
        return fullName;
    }

    /**
     * Boolean and Integer wrappers here can be null, so callers must check them before unboxing.
     */
    public Boolean getPrimary() {
        return primary;
    }

    public String getManager() {
        return manager;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public Boolean getLeaf() {
        return leaf;
    }

    public Integer getPos() {
        return pos;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setPrimary(Boolean primary) {
        this.primary = primary;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLeaf(Boolean leaf) {
        this.leaf = leaf;
    }

    public void setPos(Integer pos) {
        this.pos = pos;
    }

    /**
     * Needed because declaring the seven-argument constructor removes Java's implicit default
     * constructor.
     */
    public Department() {

    }

    /**
     * Sets only this class's seven fields; id, code, name and the tree data are left to
     * TreeDomain's no-argument constructor and their setters.
     */
    public Department(String fullName, Boolean primary, String manager, String phone, String address, Boolean leaf, Integer pos) {
        this.fullName = fullName;
        this.primary = primary;
        this.manager = manager;
        this.phone = phone;
        this.address = address;
        this.leaf = leaf;
        this.pos = pos;
    }
}
