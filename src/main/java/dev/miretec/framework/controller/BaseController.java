/*
 * Generic REST base for a Domain type T and its query type Q. Each synchronous endpoint calls the
 * autowired BaseService and wraps the outcome in Result. Query endpoints take Q through
 * @PagedQuery, which matches PageQueryArgumentResolver's support check, so the query can carry a
 * pageable and user. Write endpoints first store the @CurrentUser in the shared UserContext and
 * then call the service. reactiveUpdate is the only path through the optional BaseReactiveService.
 * It is chosen over update on the same PUT path when the request matches the header condition in
 * ReactiveConstants.USE_REACTIVE.
 */
package dev.miretec.framework.controller;

import dev.miretec.framework.annotations.Operation;
import dev.miretec.framework.bean.Result;
import dev.miretec.framework.bean.SyncVo;
import dev.miretec.framework.configuration.annotations.CurrentUser;
import dev.miretec.framework.configuration.annotations.PagedQuery;
import dev.miretec.framework.configuration.annotations.ValidRequestBody;
import dev.miretec.framework.constant.ReactiveConstants;
import dev.miretec.framework.context.UserContext;
import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.base.Qo;
import dev.miretec.framework.domain.po.User;
import dev.miretec.framework.service.BaseReactiveService;
import dev.miretec.framework.service.BaseService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

import reactor.core.publisher.Mono;

/**
 * RESTful 基类
 *
 * @param <T> 数据模型
 */
public abstract class BaseController<T extends Domain, Q extends Qo<T>> implements SafeController {
  @Autowired
  protected BaseService<T> service;
  /**
   * Optional bean, so the field stays null in applications that define no BaseReactiveService for
   * T; only reactiveUpdate reads it.
   */
  @Autowired(required = false)
  protected BaseReactiveService<T> reactiveService;
  /**
   * Write endpoints set the user here before calling the service, so that call happens after the
   * context has been updated for this request.
   */
  @Autowired
  protected UserContext userContext;

  /**
   * Unchecked cast lets subclasses get their concrete service type without a field of their own; a
   * wrong target type fails with ClassCastException at the caller.
   */
  @SuppressWarnings("unchecked")
  public <S extends BaseService<T>> S getService() {
    return (S) service;
  }

  @GetMapping("/exists")
  public Result<Boolean> exists(@PagedQuery Q qo) {
    // Reuses the count query; any non-zero count, for example 3, yields true.
    return Result.accept(service.count(qo) != 0);
  }

  /**
   * 根据条件统计
   *
   * @param qo 查询条件
   * @return 统计数目
   */
  @GetMapping("/count")
  public Result<Long> count(@PagedQuery Q qo) {
    return Result.accept(service.count(qo));
  }

  /**
   * 创建对象
   *
   * @param entity 创建对象
   * @return 对象数据
   */
  @PostMapping("")
  @Operation.Create
  public Result<T> create(@ValidRequestBody T entity, @CurrentUser User user) {
    userContext.setUser(user);
    return Result.accept(service.create(entity));
  }

  /**
   * 根据主键查询对象
   *
   * @param id 主键
   * @return 对象
   */
  @GetMapping("{id}")
  public Result<T> get(@PathVariable String id) {
    // An empty Optional from the service becomes Result.notFound() instead of a null payload.
    return service.getById(id).map(Result::accept).orElse(Result.notFound());
  }

  /**
   * 更新对象
   *
   * @param entity 对象
   * @return 对象
   */
  @PutMapping("{id}")
  @Operation.Update
  public Result<T> update(@ValidRequestBody T entity, @CurrentUser User user) {
    userContext.setUser(user);
    return Result.accept(service.updateSelectiveById(entity));
  }

  /**
   * 部分修改对象
   *
   * @param entity 对象数据
   * @return 对象
   */
  @PatchMapping("{id}")
  @Operation.Update
  public Result<T> patch(@RequestBody T entity, @CurrentUser User user) {
    userContext.setUser(user);
    return Result.accept(service.updateSelectiveById(entity));
  }

  /**
   * 批量更新对象
   *
   * @param list 操作对象
   * @return 对象
   */
  @PutMapping("")
  @Operation.UpdateAll
  public Result<List<T>> updateList(@RequestBody List<T> list, @CurrentUser User user) {
    userContext.setUser(user);
    return Result.accept(service.updateBatch(list));
  }

  /**
   * 批量同步对象<br/>
   * 包括新增、更新、删除对象
   *
   * @param list 全部对象
   * @return 对象
   */
  @PutMapping("/sync")
  @Operation.Sync
  public Result<SyncVo<T>> syncList(@RequestBody List<T> list, @CurrentUser User user) {
    userContext.setUser(user);
    return Result.accept(service.sync(list));
  }

  /**
   * Spring converts a comma-separated segment into the list, so DELETE /a,b removes ids a and b in
   * one batch call.
   */
  @DeleteMapping("{id}")
  @Operation.Delete
  public Result<T> remove(@PathVariable List<String> id, @CurrentUser User user) {
    userContext.setUser(user);
    service.deleteBatchByIds(id);
    // Returns no entity data.
    return Result.ok();
  }

  /**
   * 查询全量数据
   *
   * @return 全量数据
   */
  @GetMapping("/all")
  public Result<List<T>> all(@PagedQuery Q qo) {
    // An empty query bypasses condition matching and loads everything through getAll; otherwise
    // the conditions filter through getList, with no paging in either case.
    if (qo.isEmpty()) {
      return Result.accept(service.getAll());
    }
    return Result.accept(service.getList(qo));
  }

  /**
   * 根据查询条件查询数据
   *
   * @param qo 查询条件
   * @return 查询结果
   */
  @GetMapping("")
  public Result<List<T>> list(@PagedQuery Q qo) {
    // Paging happens only when the resolver attached a Pageable; without one the same query
    // returns the full filtered list.
    if (null != qo.getPageable()) {
      return Result.accept(service.getPageList(qo));
    }
    return Result.accept(service.getList(qo));
  }

  /**
   * Both this mapping and update match PUT {id}; the extra header condition makes this one more
   * specific, so requests meeting it are routed here.
   */
  @PutMapping(value = "{id}", headers = ReactiveConstants.USE_REACTIVE)
  public Mono<Result<T>> reactiveUpdate(@ValidRequestBody T entity) {
    // An empty result from the reactive service maps to Result.notFound().
    return reactiveService.updateById(entity)
                          .map(Result::accept)
                          .defaultIfEmpty(Result.notFound());
  }
}
