/*
 * Root of the persistent entities, holding a generated string id, a unique code and a name. It
 * also keeps a current user that is neither stored nor written to JSON. Equality and hashing
 * follow the id: two instances are equal only when both have a non-null id and the ids match.
 */
package dev.miretec.framework.domain.base;

import com.fasterxml.jackson.annotation.JsonIgnore;

import dev.miretec.framework.annotations.Generation;
import dev.miretec.framework.annotations.Property;
import dev.miretec.framework.validation.groups.CodeValid;
import dev.miretec.framework.validation.groups.NameValid;

import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.index.Indexed;

public abstract class Domain implements Po, Named, Serializable {

    private static final long serialVersionUID = -8288256526019424379L;

    /**
     * Spring Data treats this as the primary key; the project's Generation annotation tags it with
     * the UUID strategy.
     */
    @Id
    @Property(readonly = true)
    @Generation(Generation.Strategy.UUID)
    protected String id;

    /**
     * The unique index makes MongoDB reject a second document with the same code, and NotBlank is
     * checked only when the CodeValid group is validated.
     */
    @Indexed(unique = true)
    @Property(title = "编码", inherited = true)
    @NotBlank(message = "编码不可为空", groups = CodeValid.class)
    @Generation(Generation.Strategy.CODE)
    protected String code;

    @Property(title = "名称", inherited = true)
    @NotBlank(message = "名称不可为空", groups = NameValid.class)
    @Generation(Generation.Strategy.NAME)
    protected String name;

    /**
     * Transient keeps the user out of persistence and JsonIgnore keeps it out of JSON, so it lives
     * only in memory on this instance.
     */
    @Transient
    @JsonIgnore
    @Property(readonly = true)
    private IUser currentUser;

    @Override
    public int hashCode() {

        // With an id the hash matches equals; without one it falls back to the identity hash, so
        // the hash changes once an id is assigned.
        if (id != null) {
            return id.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (obj instanceof Domain) {
            Domain comparing = (Domain) obj;
            // Two instances with null ids are never equal, even when their code and name match.
            if (this.getId() == null || comparing.getId() == null) {
                return false;
            }
            return this.getId().equals(comparing.getId());
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String getName() {
        return name;
    }

    public IUser getCurrentUser() {
        return currentUser;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonIgnore
    public void setCurrentUser(IUser currentUser) {
        this.currentUser = currentUser;
    }

}
