/*
 * Adds a tree endpoint to BaseController for TreeDomain types. getTree loads a recursive query
 * through the inherited service and groups the nodes by parent id. It then picks the nodes whose
 * parent is TreeDomain.ROOT as the top level, and applyChildren links each node to its group from
 * the top down.
 */
package dev.miretec.framework.controller;

import dev.miretec.framework.bean.Result;
import dev.miretec.framework.domain.tree.TreeDomain;
import dev.miretec.framework.domain.tree.TreeQo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * 树形结构 RESTful 基类
 *
 * @param <T> 数据模型
 * @param <Q> 查询条件
 */
public abstract class TreeController<T extends TreeDomain<T>, Q extends TreeQo<T>> extends BaseController<T, Q> {

  /**
   * 获取树形数据
   *
   * @param qo 查询条件
   * @return 树结构
   */
  @GetMapping("tree")
  public Result<List<T>> getTree(Q qo) {
    // Forces a recursive query whatever the client sent, so descendants of matched nodes are
    // included for the grouping below.
    qo.setRecursive(true);
    List<T> filtered = service.getList(qo);
    // Null or blank parent ids are grouped under the empty string; nodes under it are attached
    // only if some node's id is empty.
    Map<String, List<T>> group = filtered.stream().collect(Collectors.groupingBy(p -> StringUtils.defaultIfBlank(p.getParentId(), "")));
    List<T> topList = filtered.stream().filter(item -> null != item && TreeDomain.ROOT.equals(item.getParentId())).collect(Collectors.toList());
    // If no node has ROOT as parent, the flat list is returned unchanged, with no children set.
    if (CollectionUtils.isEmpty(topList)) {
      return Result.accept(filtered);
    }
    return Result.accept(applyChildren(topList, group));
  }

  /**
   * Sets each child's children to its group entry, or an immutable empty list for leaves, and
   * recurses depth-first. For example, with A under ROOT, B under A and C under a missing id, the
   * result is [A], A holds [B], B holds [], and C is omitted.
   */
  public static <T extends TreeDomain<T>> List<T> applyChildren(List<T> children, Map<String, List<T>> group) {
    if (CollectionUtils.isNotEmpty(children)) {
      children.forEach(child -> {
        List<T> treeNodes = group.getOrDefault(child.getId(), Collections.emptyList());
        child.setChildren(treeNodes);
        applyChildren(treeNodes, group);
      });
    }
    return children;
  }
}
