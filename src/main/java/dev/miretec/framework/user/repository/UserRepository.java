package dev.miretec.framework.user.repository;

import dev.miretec.framework.domain.po.User;
import dev.miretec.framework.repository.DefaultReactiveRepository;

/**
 * Reactive repository for User. All operations come from DefaultReactiveRepository.
 */
public interface UserRepository extends DefaultReactiveRepository<User> {
}
