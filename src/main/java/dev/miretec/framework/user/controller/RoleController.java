/*
 * Maps /roles to the inherited reactive base controller for Role entities queried through RoleQo,
 * with no endpoints added here.
 */
package dev.miretec.framework.user.controller;

import dev.miretec.framework.controller.reactive.ReactiveBaseController;
import dev.miretec.framework.domain.po.Role;
import dev.miretec.framework.user.domain.RoleQo;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"/roles"})
public class RoleController extends ReactiveBaseController<Role, RoleQo> {
}
