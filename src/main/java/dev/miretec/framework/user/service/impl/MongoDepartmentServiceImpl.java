/*
 * Serves department lookups from MongoDB. getSubIds collects the ids of departments that list any
 * given parent in parentIds. getList first passes the query through
 * DepartmentServiceHelper.convertQo, supplying getMinDepthInIds as the depth lookup, then hands
 * the converted query to the inherited list query.
 */
package dev.miretec.framework.user.service.impl;

import dev.miretec.framework.domain.base.Qo;
import dev.miretec.framework.domain.po.Department;
import dev.miretec.framework.service.impl.BaseReactiveServiceImpl;
import dev.miretec.framework.user.service.DepartmentService;

import jakarta.annotation.Resource;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.mongodb.core.ReactiveMongoOperations;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * The bean is registered only when spring.data.mongodb.host is set.
 */
@Service
@ConditionalOnProperty("spring.data.mongodb.host")
public class MongoDepartmentServiceImpl extends BaseReactiveServiceImpl<Department> implements DepartmentService {

    private final static Logger log = LoggerFactory.getLogger(MongoDepartmentServiceImpl.class);

    @Resource
    private ReactiveMongoOperations reactiveMongoOperations;

    @Override
    public Mono<Set<String>> getSubIds(Set<String> parents) {
        // In on an array field matches a document when any parentIds element is among parents;
        // only _id is projected because only ids are collected, into a set that drops duplicates.
        Query query = Query.query(Criteria.where("parentIds").in(parents));
        query.fields().include("_id");
        return reactiveMongoOperations.find(query, Department.class)
                .map(Department::getId)
                .collect(Collectors.toSet());
    }

    @Override
    public Flux<Department> getList(Qo<Department> query) {
        return DepartmentServiceHelper.convertQo(query, this::getMinDepthInIds)
                .flatMapMany(converted -> super.getList(converted));
    }

    /**
     * Groups all matched documents into one keyless group holding the smallest depth, read back as
     * a Department; e.g. ids with depths 2 and 3 yield one result with depth 2.
     */
    private Mono<Integer> getMinDepthInIds(Collection<String> ids) {
        // With no matching ids the aggregation yields nothing, and the result is empty.
        return reactiveMongoOperations.aggregate(Aggregation.newAggregation(
                        Aggregation.match(Criteria.where("_id").in(ids)),
                        Aggregation.group().min("depth").as("depth")
                ), Department.class, Department.class)
                .singleOrEmpty()
                .map(Department::getDepth);
    }
}
