package dev.miretec.framework.user.repository;

import dev.miretec.framework.domain.po.Permission;
import dev.miretec.framework.repository.DefaultReactiveRepository;

/**
 * Reactive repository for Permission. All operations come from DefaultReactiveRepository.
 */
public interface PermissionRepository extends DefaultReactiveRepository<Permission> {
}
