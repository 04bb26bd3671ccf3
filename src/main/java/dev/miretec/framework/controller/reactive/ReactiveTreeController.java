package dev.miretec.framework.controller.reactive;

import dev.miretec.framework.bean.Result;
import dev.miretec.framework.controller.TreeController;
import dev.miretec.framework.domain.tree.TreeDomain;
import dev.miretec.framework.domain.tree.TreeQo;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;

import reactor.core.publisher.Mono;

/**
 * 树形结构 Reactive RESTful 基类
 *
 * @param <T> 数据模型
 * @param <Q> 查询条件
 */
public abstract class ReactiveTreeController<T extends TreeDomain<T>, Q extends TreeQo<T>> extends ReactiveBaseController<T, Q> {

  /**
   * 获取树形数据, as TreeController does.
   */
  @GetMapping("tree")
  public Mono<Result<List<T>>> getTree(Q qo) {
    // Descendants are needed to build the tree, so recursive is forced on.
    qo.setRecursive(true);
    // The tree is built only after the whole list is collected in memory.
    return reactiveService.getList(qo).collectList().map(this::makeTree).map(Result::accept);
  }

  /**
   * Roots are items whose parent id is 0; with none, the flat list is returned unchanged.
   */
  protected List<T> makeTree(List<T> filtered) {
    // Blank parent ids are grouped under the empty string, so those items are never attached.
    Map<String, List<T>> group = filtered.stream().collect(Collectors.groupingBy(p -> StringUtils.defaultIfBlank(p.getParentId(), "")));
    List<T> topList = filtered.stream().filter(item -> null != item && TreeDomain.ROOT.equals(item.getParentId())).collect(Collectors.toList());
    if (CollectionUtils.isEmpty(topList)) {
      return filtered;
    }
    // Shares the logic of TreeController, so both controllers build the same tree.
    return TreeController.applyChildren(topList, group);
  }
}
