package dev.miretec.framework.user.repository;

import dev.miretec.framework.domain.po.Department;
import dev.miretec.framework.repository.DefaultReactiveRepository;

/**
 * Reactive repository for Department. All operations come from DefaultReactiveRepository.
 */
public interface DepartmentRepository extends DefaultReactiveRepository<Department> {
}
