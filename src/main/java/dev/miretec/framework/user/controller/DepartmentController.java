/*
 * Serves department CRUD through the inherited reactive tree controller and adds an endpoint that
 * returns only the departments the signed-in user may see, as a tree. The endpoint reads the
 * reactive security context, picks a department stream by user type, collects it into one list,
 * builds the tree with makeTree and wraps it in a Result.
 */
package dev.miretec.framework.user.controller;

import dev.miretec.framework.bean.Result;
import dev.miretec.framework.controller.reactive.ReactiveTreeController;
import dev.miretec.framework.domain.po.Department;
import dev.miretec.framework.enums.UserType;
import dev.miretec.framework.user.domain.AdminUserDetails;
import dev.miretec.framework.user.domain.DepartmentQo;
import dev.miretec.framework.user.service.DepartmentService;
import dev.miretec.framework.utils.DepartUtils;
import dev.miretec.framework.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@RestController
@RequestMapping({"/departments"})
public class DepartmentController extends ReactiveTreeController<Department, DepartmentQo> {
    // Super admins see every department; other users see their own departments and all sub-departments
    @GetMapping({"authorized-tree"})
    public Mono<Result<List<Department>>> getAuthorizedTree() {
        // flatMapMany turns the single user into a stream of departments; with no security context
        // the stream is empty and collectList still emits an empty list, so the response holds an
        // empty tree.
        return ReactiveSecurityContextHolder.getContext().map(UserUtils::extractUserDetails).flatMapMany((detail) -> {
            // The cast expects the extracted details to be an AdminUserDetails; any other type
            // throws ClassCastException.
            AdminUserDetails details = (AdminUserDetails)detail;
            if (details.getType() == UserType.SUPER_ADMIN) {
                return this.reactiveService.getAll();
            } else if (CollectionUtils.isNotEmpty(details.getDepartments())) {
                DepartmentService departmentService = this.getService();
                // The merged ids are used twice: once to look up descendants and again when added
                // to the result. This puts the user's own departments in the tree beside their
                // sub-departments.
                Set<String> departs = DepartUtils.mergeDeparts(details.getDepartments());
                // Example: assigned {A}, getSubIds returns [B, C], so getByIds receives [B, C, A];
                // if getSubIds completes empty, nothing is fetched, not even A.
                return departmentService.getSubIds(departs).flatMapMany((ids) -> {
                    List<String> merged = new ArrayList();
                    merged.addAll(ids);
                    merged.addAll(departs);
                    return departmentService.getByIds(merged);
                });
            } else {
                // A user who is not a super admin and has no departments gets an empty tree.
                return Flux.empty();
            }
        }).collectList().map((departments) -> {
            return this.makeTree(departments);
        }).map(Result::accept);
    }

}
