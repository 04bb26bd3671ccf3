package dev.miretec.framework.user.service;

import dev.miretec.framework.domain.po.Permission;
import dev.miretec.framework.service.impl.BaseReactiveServiceImpl;

import org.springframework.stereotype.Service;

/**
 * Reactive CRUD service for Permission, used by PermissionController.
 */
@Service
public class PermissionService extends BaseReactiveServiceImpl<Permission> {
}
