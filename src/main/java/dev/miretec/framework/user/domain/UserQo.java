/*
 * Describes user queries, combining NameLikeQo name matching with equality on type, username,
 * password, phone and status, and an in-match on departments. A query can be filled through
 * setters, through the all-args constructor, or through the nested builder. The builder collects
 * values in its own fields, and build() passes them to the constructor, whose result queryBuilder
 * turns into one ANDed definition.
 */
package dev.miretec.framework.user.domain;

import dev.miretec.framework.domain.base.NameLikeQo;
import dev.miretec.framework.domain.po.User;
import dev.miretec.framework.query.QueryDefinition;

import java.util.List;

public class UserQo extends NameLikeQo<User> {
    private String type;
    private String username;
    private String password;
    private String phone;
    private String status;
    private List<String> departments;

    public UserQo() {
    }

    @Override
    public QueryDefinition queryBuilder() {
        // Appends an AND condition for each field to the base name-like definition. The password
        // is compared as given, as an equality on the stored value.
        return super.queryBuilder().<User>mutate()
                .and(User::getType).eq(this.type)
                .and(User::getUsername).eq(this.username)
                .and(User::getPassword).eq(this.password)
                .and(User::getPhone).eq(this.phone)
                .and(User::getStatus).eq(this.status)
                .and(User::getDepartments).in(this.departments);
    }

    /**
     * Entry point for the fluent builder; its constructor is package-private, so callers outside
     * the package must start here.
     */
    public static UserQoBuilder builder() {
        return new UserQoBuilder();
    }

    public String getType() {
        return this.type;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getStatus() {
        return this.status;
    }

    public List<String> getDepartments() {
        return this.departments;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setDepartments(final List<String> departments) {
        this.departments = departments;
    }

    /**
     * Sets only this class's fields; the inherited name-like criteria keep whatever the base
     * no-arg constructor gives them.
     */
    public UserQo(final String type, final String username, final String password, final String phone, final String status, final List<String> departments) {
        this.type = type;
        this.username = username;
        this.password = password;
        this.phone = phone;
        this.status = status;
        this.departments = departments;
    }

    /**
     * Collects the same six values as UserQo; each setter returns the builder for chaining, and
     * any value left unset stays null.
     */
    public static class UserQoBuilder {
        private String type;
        private String username;
        private String password;
        private String phone;
        private String status;
        private List<String> departments;

        UserQoBuilder() {
        }

        public UserQoBuilder type(final String type) {
            this.type = type;
            return this;
        }

        public UserQoBuilder username(final String username) {
            this.username = username;
            return this;
        }

        public UserQoBuilder password(final String password) {
            this.password = password;
            return this;
        }

        public UserQoBuilder phone(final String phone) {
            this.phone = phone;
            return this;
        }

        public UserQoBuilder status(final String status) {
            this.status = status;
            return this;
        }

        public UserQoBuilder departments(final List<String> departments) {
            this.departments = departments;
            return this;
        }

        /**
         * Each call creates a new UserQo, so one builder can produce several queries. The
         * departments list is passed by reference, not copied, so the builder and every query
         * built from it share that list.
         */
        public UserQo build() {
            return new UserQo(this.type, this.username, this.password, this.phone, this.status, this.departments);
        }

        @Override
        public String toString() {
            // Lists every builder field, including the password value as given.
            return "UserQo.UserQoBuilder(type=" + this.type + ", username=" + this.username + ", password=" + this.password + ", phone=" + this.phone + ", status=" + this.status + ", departments=" + this.departments + ")";
        }
    }
}
