/*
 * Serves department lookups through R2DBC and is registered only when spring.r2dbc.url is set.
 * getList runs the query through DepartmentServiceHelper.convertQo with getMinDepthInIds as its
 * depth lookup before the inherited list query. getSubIds gathers child ids by testing the
 * parentIds JSON column.
 */
package dev.miretec.framework.user.service.impl;

import dev.miretec.framework.domain.base.Qo;
import dev.miretec.framework.domain.po.Department;
import dev.miretec.framework.r2dbc.query.adaptor.FunctionCriteria;
import dev.miretec.framework.service.impl.BaseReactiveServiceImpl;
import dev.miretec.framework.user.service.DepartmentService;

import jakarta.annotation.Resource;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.r2dbc.core.R2dbcEntityOperations;
import org.springframework.data.relational.core.query.Criteria;
import org.springframework.data.relational.core.query.Query;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Service
@ConditionalOnProperty("spring.r2dbc.url")
public class R2dbcDepartmentServiceImpl extends BaseReactiveServiceImpl<Department> implements DepartmentService {

    private final static Logger log = LoggerFactory.getLogger(R2dbcDepartmentServiceImpl.class);

    @Resource
    private R2dbcEntityOperations r2dbcEntityOperations;

    @Override
    public Mono<Set<String>> getSubIds(Set<String> parents) {
        // Selects rows whose parentIds (JSON text) contains any given parent; only the id column is read.
        Criteria criteria = Criteria.empty();
        // Each parent adds one OR'd JSON-contains test, e.g. parents p1 and p2 match rows whose
        // parentIds contain p1 or p2.
        for (String parent : parents) {
            criteria = criteria.or(FunctionCriteria.where("parentIds").jsonContains(parent).and());
        }
        Query query = Query.query(criteria).columns("id");
        // Ids go into a set, so a row matched by several parents appears once.
        return r2dbcEntityOperations.select(query, Department.class)
                .map(Department::getId)
                .collect(Collectors.toSet());
    }

    @Override
    public Flux<Department> getList(Qo<Department> query) {
        return DepartmentServiceHelper.convertQo(query, this::getMinDepthInIds)
                .flatMapMany(converted -> super.getList(converted));
    }

    private Mono<Integer> getMinDepthInIds(Collection<String> ids) {
        // Loads the full rows for ids and reduces their depths to the minimum, e.g. depths 4, 2, 3
        // give 2; if no rows are found the Mono stays empty, since reduce emits nothing on an
        // empty stream.
        return repository.findAllById(ids).map(Department::getDepth).reduce(Integer::min);
    }
}
