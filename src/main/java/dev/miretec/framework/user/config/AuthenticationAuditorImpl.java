/*
 * Runs the side effects of login, failed login and logout for the security filters. Each outcome
 * is passed to the AuthenticationLogger. Success and bad-password outcomes first update the user's
 * record through UserService. A success clears the error count and stamps the last login time,
 * while a bad password raises the count and locks the account once it reaches five.
 */
package dev.miretec.framework.user.config;

import dev.miretec.framework.domain.po.User;
import dev.miretec.framework.enums.UserStatus;
import dev.miretec.framework.service.AuthenticationAuditor;
import dev.miretec.framework.service.AuthenticationLogger;
import dev.miretec.framework.transform.ResultDataTransformer;
import dev.miretec.framework.user.domain.AdminUserDetails;
import dev.miretec.framework.user.service.UserService;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.Optional;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.server.WebFilterExchange;

import reactor.core.publisher.Mono;

/**
 * 登录的一些附加操作，例如错误次数与最后登录事件更新以及登录日志记录
 */
public class AuthenticationAuditorImpl extends ResultDataTransformer implements AuthenticationAuditor {

	@Resource
	private UserService userService;

	@Resource
	private AuthenticationLogger authenticationLogger;


	/**
	 * 成功登录，要将登录的错误次数清零，并修改最后登录时间
	 *
	 * @param user 用户
	 */
	@Override
	public Mono<Void> success(UserDetails user) {
		// Assumes the authenticated principal is an AdminUserDetails; any other UserDetails type
		// fails with ClassCastException.
		final AdminUserDetails details = (AdminUserDetails) user;
		// Only the id and the changed fields are set before the object goes to
		// updateSelectiveById.
		User updating = new User();
		updating.setId(details.getId());
		updating.setErrorCount(0);
		updating.setLastTime(LocalDateTime.now());
		// then waits for the update to finish and drops its result before the success is logged.
		return userService.updateSelectiveById(updating)
				.then(authenticationLogger.success(user));
	}


	/**
	 * 用户密码错误处理<br>
	 * 1. 无用户：直接记录日志<br>
	 * 2. 无权限：直接记录日志<br>
	 * 3. 密码错误：密码错误次数增加1，错误次数达到5次后锁定账户，不可再次登录<br>
	 *
	 * @param webFilterExchange {@link WebFilterExchange}
	 * @param exception         {@link AuthenticationException}
	 */
	@Override
	public Mono<Void> error(WebFilterExchange webFilterExchange, AuthenticationException exception) {
		return webFilterExchange.getExchange().getFormData().flatMap(data -> {
			final String username = data.getFirst("username");
			// The username comes from the request's form data; an unknown username gets a
			// placeholder user without an id, so the failure is still logged.
			Mono<User> userMono = userService.findByUsername(username)
					.defaultIfEmpty(emptyUser(username));
			if (exception instanceof BadCredentialsException) {
				userMono = userMono.flatMap(user -> {
					// 无此用户时没有可计数的记录
					if (null == user.getId()) {
						return Mono.just(user);
					}
					User updating = new User();
					updating.setId(user.getId());
					// A missing count is taken as 0: null becomes 1, and 4 becomes 5, which locks
					// the account.
					updating.setErrorCount(Optional.ofNullable(user.getErrorCount()).orElse(0) + 1);
					if (updating.getErrorCount() >= 5) {
						updating.setStatus(UserStatus.LOCKED);
					}
					return userService.updateSelectiveById(updating);
				});
			}
			// Other exception types skip the counter and are only logged; for bad credentials the
			// user emitted by the update is what gets logged.
			return userMono.flatMap(user -> authenticationLogger.failure(user, exception));
		});

	}

	@Override
	public Mono<Void> logout(UserDetails userDetails) {
		return authenticationLogger.logout(userDetails);
	}

	private User emptyUser(String username) {
		User user = new User();
		user.setUsername(username);
		user.setName("未知");
		return user;
	}
}
