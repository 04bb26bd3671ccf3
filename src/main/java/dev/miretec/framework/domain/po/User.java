package dev.miretec.framework.domain.po;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.base.IUser;
import dev.miretec.framework.enums.UserStatus;
import dev.miretec.framework.enums.UserType;
import dev.miretec.framework.relational.mapping.Association;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.DocumentReference;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

/**
 * 系统用户。Mapped both as a MongoDB document and a relational table like {@link Department}.
 * Fields carry no defaults, because selective updates copy every non-null value onto the stored
 * user. On MongoDB roles and departments are stored as the ids of the referenced documents
 * ({@code @DocumentReference}) and loaded back as full objects.
 */
@Getter
@Setter
@Document("users")
@Table("t_user")
public class User extends Domain implements IUser {

    /**
     * Changing this value makes User instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 4622150718125237467L;

    private UserType type;

    private UserStatus status;

    private String phone;

    private String username;

    /**
     * 密码（以 passwordEncoder 编码后保存）
     */
    private String password;

    private Boolean enable;

    /**
     * 是否移动端用户
     */
    private Boolean app;

    /**
     * 有效期
     */
    @Column("valid_date")
    private LocalDateTime validDate;

    /**
     * Under the selective-update rule above, null leaves the stored departments alone, while an
     * empty list is non-null and is copied over them.
     */
    @DocumentReference
    @Association(relationTable = "t_user_department", field = "user_id", foreignField = "department_id")
    private List<Department> departments;

    @DocumentReference
    @Association(relationTable = "t_user_role", field = "user_id", foreignField = "role_id")
    private List<Role> roles;

    @Column("open_id")
    private String openId;

    /**
     * 当前切换到的部门 id
     */
    private String authority;

    /**
     * 附加信息，不保存
     */
    @Transient
    private Object detail;

    /**
     * 连续登录失败次数，第五次锁定账户
     */
    @Column("error_count")
    private Integer errorCount;

    /**
     * 最后登录时间
     */
    @Column("last_time")
    private LocalDateTime lastTime;

    @Override
    public User toUser() {
        // Returns this same object, not a copy, so changes made through the result change this
        // user.
        return this;
    }
}
