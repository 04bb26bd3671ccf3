package dev.miretec.framework.user.repository;

import dev.miretec.framework.domain.po.Role;
import dev.miretec.framework.repository.DefaultReactiveRepository;

/**
 * Reactive repository for Role. All operations come from DefaultReactiveRepository.
 */
public interface RoleRepository extends DefaultReactiveRepository<Role> {
}
