/*
 * Describes a user account as get/set pairs: identity, type and status, login credentials, phone,
 * enable and app flags, a validity date, departments, roles, an open id, an authority string and a
 * free-form detail. Domain holds any implementation of it as its current user.
 */
package dev.miretec.framework.domain.base;

import dev.miretec.framework.domain.po.Department;
import dev.miretec.framework.domain.po.Role;
import dev.miretec.framework.domain.po.User;
import dev.miretec.framework.enums.UserStatus;
import dev.miretec.framework.enums.UserType;

import java.time.LocalDateTime;
import java.util.List;

public interface IUser {

    String getId();

    void setId(String id);

    String getCode();

    void setCode(String code);

    String getName();

    void setName(String name);

    UserType getType();

    void setType(UserType type);

    UserStatus getStatus();

    void setStatus(UserStatus status);

    String getPhone();

    void setPhone(String phone);

    String getUsername();

    void setUsername(String username);

    String getPassword();

    void setPassword(String password);

    Boolean getEnable();

    void setEnable(Boolean enable);

    Boolean getApp();

    void setApp(Boolean app);

    LocalDateTime getValidDate();

    void setValidDate(LocalDateTime validDate);

    List<Department> getDepartments();

    void setDepartments(List<Department> departments);

    List<Role> getRoles();

    void setRoles(List<Role> roles);

    String getOpenId();

    void setOpenId(String openId);

    String getAuthority();

    void setAuthority(String authority);

    /**
     * Detail is typed Object, so callers must cast it to whatever the implementation stores.
     */
    Object getDetail();

    void setDetail(Object detail);

    /**
     * Returns the account as the persistent User entity.
     */
    User toUser();
}
