/*
 * Request body for changing one's own password, validated through @Valid in the user password
 * endpoint. Both fields must be non-blank, and the new password must also pass the @Password
 * constraint.
 */
package dev.miretec.framework.user.domain;

import dev.miretec.framework.validation.annotations.Password;

import jakarta.validation.constraints.NotBlank;

public class UserPasswordDto {
    @NotBlank(
            message = "旧密码不可为空！"
    )
    private String oldPassword;
    @NotBlank(
            message = "新密码不可为空！"
    )
    @Password
    private String password;

    public UserPasswordDto() {
    }

    public String getOldPassword() {
        return this.oldPassword;
    }

    public String getPassword() {
        return this.password;
    }

    public void setOldPassword(final String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setPassword(final String password) {
        this.password = password;
    }
}
