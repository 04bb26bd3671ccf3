/*
 * Maps /permissions to the inherited reactive tree controller for Permission entities, filtered
 * through PermissionQo; it adds no endpoints of its own.
 */
package dev.miretec.framework.user.controller;

import dev.miretec.framework.controller.reactive.ReactiveTreeController;
import dev.miretec.framework.domain.po.Permission;
import dev.miretec.framework.user.domain.PermissionQo;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"/permissions"})
public class PermissionController extends ReactiveTreeController<Permission, PermissionQo> {
}
