package dev.miretec.framework.user.service;

import dev.miretec.framework.domain.po.Department;
import dev.miretec.framework.service.BaseReactiveService;

import java.util.Set;

import reactor.core.publisher.Mono;

/**
 * 部门服务，MongoDB 与关系库各有一个实现（按所配置的存储启用）。
 */
public interface DepartmentService extends BaseReactiveService<Department> {

    /**
     * 查找给定部门的所有下级部门
     *
     * @param parents 上级部门 id
     * @return 所有下级部门的 id（不含给定的部门）
     */
    Mono<Set<String>> getSubIds(Set<String> parents);
}
