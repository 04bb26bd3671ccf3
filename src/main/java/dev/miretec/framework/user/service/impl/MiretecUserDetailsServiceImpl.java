/*
 * Serves login and session work over users read through UserService. findByUsername turns a stored
 * user into AdminUserDetails, refusing locked accounts and adding authority codes and visible
 * departments. authenticate and loadContext load the user again by name, so the context holds the
 * stored roles and status, and the context is then saved into the exchange. logout clears it
 * through the same repository.
 */
package dev.miretec.framework.user.service.impl;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.po.User;
import dev.miretec.framework.enums.UserStatus;
import dev.miretec.framework.service.MiretecUserDetailsService;
import dev.miretec.framework.user.domain.AdminUserDetails;
import dev.miretec.framework.user.service.DepartmentService;
import dev.miretec.framework.user.service.UserService;
import dev.miretec.framework.utils.CopyUtils;
import dev.miretec.framework.utils.DepartUtils;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.server.context.ServerSecurityContextRepository;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * Loads users for login into {@link AdminUserDetails}, with their roles, departments, the role
 * codes as authority codes and the departments they may see (their own and all below them).
 * A user locked by five failed logins (AuthenticationAuditorImpl) is refused.
 */
@Service("miretecUserDetailsService")
public class MiretecUserDetailsServiceImpl implements MiretecUserDetailsService {

    @Resource
    private UserService userService;

    @Resource
    private DepartmentService departmentService;

    /**
     * Looked up on use: the JWT context repository itself depends on this service.
     */
    @Autowired
    private ObjectProvider<ServerSecurityContextRepository> contextRepository;

    @Override
    public Mono<UserDetails> findByUsername(String username) {
        // No stored user gives an empty Mono, not an error. A locked user gives an error even when
        // the password would match.
        return userService.findByUsername(username).flatMap(user -> UserStatus.LOCKED == user.getStatus()
                ? Mono.error(new LockedException("账户已锁定，请联系管理员！"))
                : toDetails(user));
    }

    @Override
    public Mono<UserDetails> updatePassword(UserDetails user, String newPassword) {
        // Works only with the details this service creates. Any other UserDetails fails the cast.
        final AdminUserDetails details = (AdminUserDetails) user;
        // Only the id and password are set, so the selective update leaves every other column as
        // it is. The password is stored exactly as passed.
        User updating = new User();
        updating.setId(details.getId());
        updating.setPassword(newPassword);
        return userService.updateSelectiveById(updating).map(saved -> {
            // The in-memory details change only after the update emits, so a failed update leaves
            // them as they were.
            details.setPassword(newPassword);
            return details;
        });
    }

    @Override
    public Mono<Authentication> authenticate(UserDetails user, ServerWebExchange exchange) {
        // The context is built from a fresh load, not from the passed details, so a user locked
        // since login fails here.
        return loadContext(user).flatMap(context -> contextRepository.getObject().save(exchange, context)
                .thenReturn(context.getAuthentication()));
    }

    @Override
    public Mono<SecurityContext> loadContext(UserDetails user) {
        // The credentials are the stored password and the authorities of the reloaded details.
        return findByUsername(user.getUsername()).map(details -> new SecurityContextImpl(
                UsernamePasswordAuthenticationToken.authenticated(details, details.getPassword(), details.getAuthorities())));
    }

    @Override
    public Mono<Void> logout(ServerWebExchange exchange) {
        // Saving a null context removes the session from the exchange.
        return contextRepository.getObject().save(exchange, null);
    }

    private Mono<UserDetails> toDetails(User user) {
        final AdminUserDetails details = CopyUtils.copyProps(user, new AdminUserDetails());
        // Role codes become authority codes. A null role list, null roles and roles without a code
        // are skipped.
        details.setAuthorityCodes(Optional.ofNullable(user.getRoles()).orElse(Collections.emptyList()).stream()
                .filter(Objects::nonNull).map(Domain::getCode).filter(Objects::nonNull).collect(Collectors.toSet()));
        final Set<String> departs = DepartUtils.mergeDeparts(user.getDepartments());
        // The department lookup is skipped when the user has no departments, and an empty set is
        // used instead.
        final Mono<Set<String>> subs = departs.isEmpty() ? Mono.just(Collections.emptySet()) : departmentService.getSubIds(departs);
        return subs.map(subIds -> {
            // Example: own departments {d1} with sub-departments {d2, d3} give visible {d1, d2,
            // d3}. A department that is both own and sub appears once.
            Set<String> visible = new HashSet<>(departs);
            visible.addAll(subIds);
            details.setVisibleDeparts(visible);
            return details;
        });
    }
}
