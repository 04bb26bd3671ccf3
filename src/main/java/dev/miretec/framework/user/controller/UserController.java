/*
 * Adds user account actions to the inherited reactive CRUD: an admin password reset, a
 * self-service password change, a current-user lookup and switching the user's active department
 * (authority). Each write builds a new User that carries just the id and the fields to change, and
 * passes it to updateSelectiveById. Switching departments is checked by isAuthorizable against the
 * caller's own departments and their descendants, fetched from DepartmentService.
 */
package dev.miretec.framework.user.controller;

import dev.miretec.framework.annotations.Operation;
import dev.miretec.framework.bean.Result;
import dev.miretec.framework.configuration.annotations.CurrentUser;
import dev.miretec.framework.controller.reactive.ReactiveBaseController;
import dev.miretec.framework.domain.base.IUser;
import dev.miretec.framework.domain.po.Role;
import dev.miretec.framework.domain.po.User;
import dev.miretec.framework.enums.UserStatus;
import dev.miretec.framework.enums.UserType;
import dev.miretec.framework.user.domain.AdminUserDetails;
import dev.miretec.framework.user.domain.UserPasswordDto;
import dev.miretec.framework.user.domain.UserQo;
import dev.miretec.framework.user.service.DepartmentService;
import dev.miretec.framework.user.utils.StrengthUtils;
import dev.miretec.framework.utils.Assert;
import dev.miretec.framework.utils.DepartUtils;
import dev.miretec.framework.utils.UserUtils;

import jakarta.annotation.Resource;
import jakarta.validation.Valid;

import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

@RestController
@RequestMapping({"/users"})
public class UserController extends ReactiveBaseController<User, UserQo> {
    @Resource
    private PasswordEncoder passwordEncoder;
    @Resource
    private DepartmentService departmentService;

    @PutMapping({"{id}/passwords"})
    @Operation("重置密码")
    public Mono<Result<Void>> resetPassword(@PathVariable String id, @RequestBody User body, @CurrentUser User user) {
        // All checks run before the update object is built: the body must carry a non-blank
        // password, and the caller must hold an admin role.
        Assert.hasText(body.getPassword(), "重置密码必需携带密码！");
        // The caller counts as admin when any of their roles has the admin flag set; a null roles
        // list counts as not admin.
        Assert.isTrue(Optional.ofNullable(user.getRoles()).map((roles) -> {
            return roles.stream().anyMatch(Role::getAdmin);
        }).orElse(false), "您没有管理员权限，无法重置密码！");
        // Strength is judged on the plain text, before encoding, because the encoded value cannot
        // be checked this way.
        Assert.isTrue(StrengthUtils.isValid(body.getPassword()));
        User updating = new User();
        updating.setId(id);
        // Besides the password, a reset puts the account back to NORMAL status and restarts its
        // error counter at zero.
        updating.setStatus(UserStatus.NORMAL);
        updating.setErrorCount(0);
        updating.setPassword(this.passwordEncoder.encode(body.getPassword()));
        return this.reactiveService.updateSelectiveById(updating).thenReturn(Result.ok());
    }

    @PostMapping({"forget"})
    @Operation("密码找回")
    public Mono<Result<Void>> forgetPassword() {
        return Mono.empty();
    }

    @PutMapping({"/passwords"})
    @Operation("修改密码")
    public Mono<Result<Void>> changePassword(@Valid @RequestBody UserPasswordDto passwordDto, @CurrentUser User user) {
        // matches compares plain input against the stored encoded password, since the encoded
        // values cannot be compared directly. The old password must match, and the new one must
        // not match the current password.
        Assert.isTrue(this.passwordEncoder.matches(passwordDto.getOldPassword(), user.getPassword()), "原密码不正确！");
        Assert.isTrue(!this.passwordEncoder.matches(passwordDto.getPassword(), user.getPassword()), "新密码和旧密码一致，输入个新的吧！");
        User updating = new User();
        // The id comes from the current user, so this endpoint only ever changes the caller's own
        // password.
        updating.setId(user.getId());
        updating.setPassword(this.passwordEncoder.encode(passwordDto.getPassword()));
        return this.reactiveService.updateSelectiveById(updating).thenReturn(Result.ok());
    }

    @GetMapping({"/current"})
    public Mono<Result<IUser>> getCurrentUser() {
        // The principal is cast to IUser; with no security context the Mono is empty.
        return ReactiveSecurityContextHolder.getContext().map((context) -> {
            return (IUser)context.getAuthentication().getPrincipal();
        }).map(Result::ok);
    }

    @PatchMapping({"/status"})
    public Mono<Result<User>> updateStatus(String authorize) {
        return ReactiveSecurityContextHolder.getContext().map(UserUtils::extractUserDetails).flatMap((user) -> {
            return this.isAuthorizable((AdminUserDetails) user, authorize).flatMap((allowed) -> {
                Assert.isTrue(allowed, "您无权切换到该部门！");
                User updating = new User();
                updating.setId(user.getId());
                updating.setAuthority(authorize);
                return this.reactiveService.updateSelectiveById(updating);
            });
        }).map(Result::ok);
    }

    // The checks run in order, cheapest first: null or super admin gives true, no departments
    // gives false, and direct membership gives true without a lookup. Only then are descendants
    // queried. Example: departments {A}, authorize C, getSubIds returns [B, C], so the result is
    // true. An empty lookup yields false through defaultIfEmpty.
    private Mono<Boolean> isAuthorizable(AdminUserDetails details, String authorize) {
        if (null == authorize || details.getType() == UserType.SUPER_ADMIN) {
            return Mono.just(true);
        }
        if (CollectionUtils.isEmpty(details.getDepartments())) {
            return Mono.just(false);
        }
        Set<String> departs = DepartUtils.mergeDeparts(details.getDepartments());
        if (departs.contains(authorize)) {
            return Mono.just(true);
        }
        return this.departmentService.getSubIds(departs).map((ids) -> ids.contains(authorize)).defaultIfEmpty(false);
    }

}
