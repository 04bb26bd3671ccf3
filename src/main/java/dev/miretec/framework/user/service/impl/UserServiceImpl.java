package dev.miretec.framework.user.service.impl;

import dev.miretec.framework.domain.po.User;
import dev.miretec.framework.service.impl.BaseReactiveServiceImpl;
import dev.miretec.framework.user.domain.UserQo;
import dev.miretec.framework.user.service.UserService;

import jakarta.annotation.Resource;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

/**
 * Stores a new user's password encoded with the passwordEncoder bean and starts its error count
 * at zero. Password changes arrive already encoded (UserController), so updates store them as
 * given.
 */
@Service
public class UserServiceImpl extends BaseReactiveServiceImpl<User> implements UserService {

    @Resource
    private PasswordEncoder passwordEncoder;

    @Override
    public Mono<User> findByUsername(String username) {
        // A missing username finds nobody, instead of an unconditioned query matching any user
        return Mono.justOrEmpty(username).flatMap(name -> getOne(UserQo.builder().username(name).build()));
    }

    @Override
    public Mono<User> create(User entity) {
        // Both create paths go through prepare. Updates are not overridden, so they store the
        // password as given.
        return super.create(prepare(entity));
    }

    @Override
    public Mono<User> createSelective(User entity) {
        return super.createSelective(prepare(entity));
    }

    /**
     * Changes the given entity in place. Running it twice on one entity would encode the already
     * encoded password again.
     */
    private User prepare(User user) {
        if (null != user.getPassword()) {
            user.setPassword(passwordEncoder.encode(user.getPassword()));
        }
        // An error count that is already set is kept; only null becomes 0.
        if (null == user.getErrorCount()) {
            user.setErrorCount(0);
        }
        return user;
    }
}
