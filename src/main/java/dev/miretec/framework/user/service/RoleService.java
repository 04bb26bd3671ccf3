package dev.miretec.framework.user.service;

import dev.miretec.framework.domain.po.Role;
import dev.miretec.framework.service.impl.BaseReactiveServiceImpl;

import org.springframework.stereotype.Service;

/**
 * Reactive CRUD service for Role, used by RoleController.
 */
@Service
public class RoleService extends BaseReactiveServiceImpl<Role> {
}
