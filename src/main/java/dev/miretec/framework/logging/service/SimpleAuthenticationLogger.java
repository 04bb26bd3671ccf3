/*
 * Records login, failed login and logout as authentication log entries. Each public method builds
 * a Log with its module, business text from LoggingTextRegistry, a message and the operator, then
 * returns the save from LogService as a Mono<Void>.
 */
package dev.miretec.framework.logging.service;

import dev.miretec.framework.context.DateContext;
import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.po.User;
import dev.miretec.framework.logging.config.LoggingTextRegistry;
import dev.miretec.framework.logging.domain.Log;
import dev.miretec.framework.logging.domain.LogType;
import dev.miretec.framework.service.AuthenticationLogger;
import dev.miretec.framework.utils.AuthenticationMessages;
import dev.miretec.framework.utils.UserUtils;

import jakarta.annotation.Resource;

import java.util.Optional;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service
public class SimpleAuthenticationLogger implements AuthenticationLogger {

    @Resource
    private LogService logService;

    @Resource
    private LoggingTextRegistry registry;

    @Override
    public Mono<Void> success(UserDetails user) {
        return saveSuccess("LOGIN", "登录成功", user);
    }

    @Override
    public Mono<Void> failure(User user, AuthenticationException exception) {
        // AuthenticationMessages reduces the exception to a message, which is stored as the
        // entry's error, while the response holds the fixed failure text.
        return saveError("LOGIN", "登录失败", user, AuthenticationMessages.message(exception));
    }

    @Override
    public Mono<Void> logout(UserDetails user) {
        return saveSuccess("LOGOUT", "退出成功", user);
    }

    private Mono<Void> saveSuccess(String business, String message, UserDetails user) {
        User raw = UserUtils.toUser(user);
        Log log = new Log();
        log.setType(LogType.AUTHENTICATION);
        log.setSignature(business);
        log.setSuccess(true);
        log.setBody("为了安全，本内容隐藏");
        log.setModule("登录模块");
        log.setBusiness(registry.text(business));
        log.setResponse(message);
        // If the converted user or its name is null, the operator is recorded as "未知".
        log.setOperator(Optional.ofNullable(raw).map(Domain::getName).orElse("未知"));
        // Authentication entries are not timed: period is 0 and no end time is set.
        log.setPeriod(0L);
        log.setStartTime(DateContext.ofMillis(System.currentTimeMillis()));
        return logService.create(log).then();
    }

    private Mono<Void> saveError(String business, String message, User user, String error) {
        Log log = new Log();
        log.setType(LogType.AUTHENTICATION);
        log.setSignature(business);
        log.setSuccess(false);
        // Only the username goes into the body, and the password appears just as a masked
        // placeholder.
        log.setBody("某人尝试使用用户名'" + user.getUsername() + "'，密码：******，进行登录");
        log.setModule("登录模块");
        log.setBusiness(registry.text(business));
        log.setError(error);
        log.setResponse(message);
        // Unlike saveSuccess, this uses user directly, so there is no fallback operator name.
        log.setOperator(user.getName());
        log.setPeriod(0L);
        log.setStartTime(DateContext.ofMillis(System.currentTimeMillis()));
        return logService.create(log).then();
    }
}
