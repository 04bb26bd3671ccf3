/*
 * Finds one user entity by username and emits it through a Mono for reactive callers.
 */
package dev.miretec.framework.service;

import dev.miretec.framework.domain.po.User;

import reactor.core.publisher.Mono;

public interface UserFindService {

    /**
     * 根据用户名查找用户信息
     *
     * @param username 用户名
     * @return reactor.core.publisher.Mono<dev.miretec.framework.domain.po.User>
     */
    Mono<User> findByUsername(String username);

}
