/*
 * Narrows a department query to what the requesting user may see. convertQo returns
 * non-DepartmentQo queries, queries without a user and super-admin queries untouched. Otherwise it
 * edits the DepartmentQo in place and returns a Mono emitting it, leaving any depth lookup to the
 * caller-supplied minDepthInIds until that Mono is subscribed.
 */
package dev.miretec.framework.user.service.impl;

import dev.miretec.framework.domain.base.Qo;
import dev.miretec.framework.domain.po.Department;
import dev.miretec.framework.domain.tree.TreeDomain;
import dev.miretec.framework.enums.UserType;
import dev.miretec.framework.user.domain.AdminUserDetails;
import dev.miretec.framework.user.domain.DepartmentQo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import reactor.core.publisher.Mono;

class DepartmentServiceHelper {

    static Mono<Qo<Department>> convertQo(Qo<Department> query,
                                           Function<Set<String>, Mono<Integer>> minDepthInIds) {
        if (!(query instanceof DepartmentQo qo) || null == qo.getUser() || qo.getUser().getType() == UserType.SUPER_ADMIN)
            return Mono.just(query);
        Mono<Qo<Department>> mono = Mono.just(qo);
        AdminUserDetails userDetails = (AdminUserDetails) query.getUser();
        qo.setIds(userDetails.getVisibleDeparts());
        // A ROOT parent becomes no parent filter; when not recursive, depth is set to the
        // shallowest visible department, e.g. visible a (depth 2) and b (depth 3) give depth 2.
        if (TreeDomain.ROOT.equals(qo.getParentId())) {
            qo.setParentId(null);
            if (BooleanUtils.isNotTrue(qo.getRecursive())) {
                mono = minDepthInIds.apply(userDetails.getVisibleDeparts())
                        .map(depth -> {
                            qo.setDepth(depth);
                            return qo;
                        });
            }
        }
        // The additional id is added on top of the visible ones, immediately rather than on
        // subscription.
        if (StringUtils.isNotBlank(qo.getAdditional())) {
            Collection<String> ids = ObjectUtils.defaultIfNull(qo.getIds(), new HashSet<>());
            ids.add(qo.getAdditional());
            qo.setIds(ids);
        }
        // An empty id set becomes a one-element set, so ids is never empty when the query leaves
        // here.
        if (CollectionUtils.isEmpty(qo.getIds()))
            qo.setIds(Collections.singleton("null"));
        return mono;
    }
}
