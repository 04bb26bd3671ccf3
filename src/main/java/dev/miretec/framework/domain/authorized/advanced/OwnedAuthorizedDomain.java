/*
 * Extends the authorization-aware entity with a list of owner accounts that may differ from the
 * creator.
 */
package dev.miretec.framework.domain.authorized.advanced;

import dev.miretec.framework.annotations.Order;
import dev.miretec.framework.annotations.Property;
import dev.miretec.framework.domain.authorized.AuthorizedDomain;
import dev.miretec.framework.domain.po.User;

import java.util.List;

import org.springframework.data.annotation.Reference;

/***
 * 拥有授权，可以与创建人不一致
 */
public abstract class OwnedAuthorizedDomain extends AuthorizedDomain {

    /**
     * Spring Data's Reference marks the list as associations to User, and the order value is the
     * largest possible int.
     */
    @Property("关联账号")
    @Order(Integer.MAX_VALUE)
    @Reference(User.class)
    private List<User> owners;

    public List<User> getOwners() {
        return owners;
    }

    public void setOwners(List<User> owners) {
        this.owners = owners;
    }

}
