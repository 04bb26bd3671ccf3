/*
 * Holds the signed-in user for Spring Security, as a UserDetails that also implements the
 * framework's IUser and AuthorizedUserDetails. It carries profile data, departments, roles and the
 * active authority, and copies itself into a User on request. The account flags are derived rather
 * than stored: non-expired and non-locked both hold only for ADMIN and SUPER_ADMIN types,
 * credentials stay valid until validDate, and enabled needs enable to be exactly TRUE.
 * getAuthority fills in a blank authority from the shallowest department the first time it is
 * read.
 */
package dev.miretec.framework.user.domain;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import dev.miretec.framework.domain.authorized.AuthorizedUserDetails;
import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.base.IUser;
import dev.miretec.framework.domain.po.Department;
import dev.miretec.framework.domain.po.Role;
import dev.miretec.framework.domain.po.User;
import dev.miretec.framework.domain.tree.TreeDomain;
import dev.miretec.framework.enums.UserStatus;
import dev.miretec.framework.enums.UserType;
import dev.miretec.framework.utils.CopyUtils;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

public class AdminUserDetails implements UserDetails, IUser, AuthorizedUserDetails {
    private static final long serialVersionUID = -2441854985340378429L;
    /**
     * Types that count as admin, filled in the static block; read by isAdmin and
     * isAccountNonExpired.
     */
    private static final List<UserType> adminTypes;
    protected String id;
    protected String code;
    protected String name;
    private UserType type;
    private UserStatus status;
    private String phone;
    private String username;
    private String password;
    private Boolean enable;
    private Boolean app;
    /**
     * Serialized as a date only, so the time part is not written to JSON.
     */
    @JsonFormat(
            pattern = "yyyy-MM-dd"
    )
    private LocalDateTime validDate;
    private List<Department> departments;
    private List<Role> roles;
    private String openId;
    /**
     * Id of the active department; it may be blank until getAuthority derives it from departments.
     */
    private String authority;
    private Object detail;
    private Set<String> authorityCodes;
    private Set<String> visibleDeparts;

    public AdminUserDetails() {
    }

    /**
     * Checks a User's type against adminTypes; a null type gives false.
     */
    public static boolean isAdmin(User user) {
        return adminTypes.contains(user.getType());
    }

    @JsonIgnore
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return null;
    }

    @JsonIgnore
    public boolean isAccountNonExpired() {
        // Only ADMIN and SUPER_ADMIN are reported as non-expired; any other type, or a null type,
        // counts as expired.
        return adminTypes.contains(this.getType());
    }

    @JsonIgnore
    public boolean isAccountNonLocked() {
        // The locked state mirrors the expiry check, so the two flags always agree.
        return this.isAccountNonExpired();
    }

    @JsonIgnore
    public boolean isCredentialsNonExpired() {
        // A null validDate means the credentials never expire. isAfter is strict, so credentials
        // valid until 10:00 count as expired from exactly 10:00.
        return null == this.validDate || this.validDate.isAfter(LocalDateTime.now());
    }

    @JsonIgnore
    public boolean isEnabled() {
        // BooleanUtils.isTrue treats a null enable as disabled.
        return BooleanUtils.isTrue(this.getEnable());
    }

    @Override
    public User toUser() {
        // Builds a new User from this object's properties through CopyUtils.
        return CopyUtils.copyProps(this, new User());
    }

    // Without an explicit authority, fall back to the shallowest department
    @Override
    public String getAuthority() {
        if (StringUtils.isBlank(this.authority) && null != this.departments) {
            // Example: departments at depths 2, 1 and 3 make the id of the depth-1 department the
            // authority. The value is cached in the field, so later changes to departments do not
            // alter it. An empty list leaves it null, and the derivation is tried again on the
            // next call.
            this.authority = this.departments.stream().min(Comparator.comparing(TreeDomain::getDepth)).map(Domain::getId).orElse(null);
        }

        return this.authority;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public UserType getType() {
        return this.type;
    }

    @Override
    public UserStatus getStatus() {
        return this.status;
    }

    public String getPhone() {
        return this.phone;
    }

    @Override
    public String getUsername() {
        return this.username;
    }

    @Override
    public String getPassword() {
        return this.password;
    }

    @Override
    public Boolean getEnable() {
        return this.enable;
    }

    @Override
    public Boolean getApp() {
        return this.app;
    }

    public LocalDateTime getValidDate() {
        return this.validDate;
    }

    @Override
    public List<Department> getDepartments() {
        return this.departments;
    }

    @Override
    public List<Role> getRoles() {
        return this.roles;
    }

    public String getOpenId() {
        return this.openId;
    }

    public Object getDetail() {
        return this.detail;
    }

    public Set<String> getAuthorityCodes() {
        return this.authorityCodes;
    }

    @Override
    public Set<String> getVisibleDeparts() {
        return this.visibleDeparts;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setType(final UserType type) {
        this.type = type;
    }

    public void setStatus(final UserStatus status) {
        this.status = status;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setEnable(final Boolean enable) {
        this.enable = enable;
    }

    public void setApp(final Boolean app) {
        this.app = app;
    }

    @JsonFormat(
            pattern = "yyyy-MM-dd"
    )
    public void setValidDate(final LocalDateTime validDate) {
        this.validDate = validDate;
    }

    public void setDepartments(final List<Department> departments) {
        this.departments = departments;
    }

    public void setRoles(final List<Role> roles) {
        this.roles = roles;
    }

    public void setOpenId(final String openId) {
        this.openId = openId;
    }

    public void setAuthority(final String authority) {
        this.authority = authority;
    }

    public void setDetail(final Object detail) {
        this.detail = detail;
    }

    public void setAuthorityCodes(final Set<String> authorityCodes) {
        this.authorityCodes = authorityCodes;
    }

    public void setVisibleDeparts(final Set<String> visibleDeparts) {
        this.visibleDeparts = visibleDeparts;
    }

    static {
        adminTypes = Arrays.asList(UserType.ADMIN, UserType.SUPER_ADMIN);
    }
}
