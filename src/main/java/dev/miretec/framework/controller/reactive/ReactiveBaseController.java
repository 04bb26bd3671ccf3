/*
 * Exposes CRUD REST endpoints over the injected BaseReactiveService. Each handler calls one
 * service method and wraps its Mono, or its collected Flux, in a Result. Query endpoints take a Q
 * bound by the PagedQuery resolver. create and update take a validated body and patch an
 * unvalidated one, while the batch endpoints take a plain RequestBody list.
 */
package dev.miretec.framework.controller.reactive;

import dev.miretec.framework.annotations.Operation;
import dev.miretec.framework.bean.Result;
import dev.miretec.framework.bean.SyncVo;
import dev.miretec.framework.configuration.annotations.PagedQuery;
import dev.miretec.framework.configuration.annotations.RequestContextBody;
import dev.miretec.framework.configuration.annotations.ValidRequestBody;
import dev.miretec.framework.controller.SafeController;
import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.base.Qo;
import dev.miretec.framework.service.BaseReactiveService;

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
 * Reactive RESTful 基类: the endpoints of BaseController on a BaseReactiveService. The current user
 * comes with the body (ValidRequestBody, RequestContextBody) and the security context, so there is
 * no shared user context.
 *
 * @param <T> 数据模型
 * @param <Q> 查询条件
 */
public abstract class ReactiveBaseController<T extends Domain, Q extends Qo<T>> implements SafeController {
  /**
   * Injected by type with generics, so the context needs a single bean assignable to
   * BaseReactiveService of T.
   */
  @Autowired
  protected BaseReactiveService<T> reactiveService;

  @SuppressWarnings("unchecked")
  public <S extends BaseReactiveService<T>> S getService() {
    // Unchecked cast: S is not checked here, so a wrong choice fails with ClassCastException where
    // the caller uses the result.
    return (S) reactiveService;
  }

  @GetMapping("/exists")
  public Mono<Result<Boolean>> exists(@PagedQuery Q qo) {
    return reactiveService.exists(qo).map(Result::accept);
  }

  /**
   * 根据条件统计
   */
  @GetMapping("/count")
  public Mono<Result<Long>> count(@PagedQuery Q qo) {
    return reactiveService.count(qo).map(Result::accept);
  }

  /**
   * 创建对象
   */
  @PostMapping("")
  @Operation.Create
  public Mono<Result<T>> create(@ValidRequestBody T entity) {
    return reactiveService.create(entity).map(Result::accept);
  }

  /**
   * 根据主键查询对象; an unknown id yields a not-found result.
   */
  @GetMapping("{id}")
  public Mono<Result<T>> get(@PathVariable String id) {
    return reactiveService.getById(id).map(Result::accept).defaultIfEmpty(Result.notFound());
  }

  /**
   * 更新对象 (validated); as in BaseController the id is taken from the body.
   */
  @PutMapping("{id}")
  @Operation.Update
  public Mono<Result<T>> update(@ValidRequestBody T entity) {
    return reactiveService.updateSelectiveById(entity).map(Result::accept);
  }

  /**
   * 部分修改对象, without validation.
   */
  @PatchMapping("{id}")
  @Operation.Update
  public Mono<Result<T>> patch(@RequestContextBody T entity) {
    return reactiveService.updateSelectiveById(entity).map(Result::accept);
  }

  /**
   * 批量更新对象
   */
  @PutMapping("")
  @Operation.UpdateAll
  public Mono<Result<List<T>>> updateList(@RequestBody List<T> list) {
    // A plain RequestBody list goes through neither context resolver, so no user is attached and
    // no validation runs.
    return reactiveService.updateBatch(list).collectList().map(Result::accept);
  }

  /**
   * 批量同步对象<br/>
   * 包括新增、更新、删除对象
   */
  @PutMapping("/sync")
  @Operation.Sync
  public Mono<Result<SyncVo<T>>> syncList(@RequestBody List<T> list) {
    return reactiveService.sync(list).map(Result::accept);
  }

  @DeleteMapping("{id}")
  @Operation.Delete
  public Mono<Result<T>> remove(@PathVariable List<String> id) {
    // Spring splits a path such as "a,b,c" into three ids, so one request can delete several; the
    // ok result is sent once the deletion completes.
    return reactiveService.deleteBatchByIds(id).thenReturn(Result.ok());
  }

  /**
   * 查询全量数据
   */
  @GetMapping("/all")
  public Mono<Result<List<T>>> all(@PagedQuery Q qo) {
    // A query with no condition goes to getAll instead of getList.
    return (qo.isEmpty() ? reactiveService.getAll() : reactiveService.getList(qo)).collectList().map(Result::accept);
  }

  /**
   * 根据查询条件查询数据; pages only when the request carries paging parameters.
   */
  @GetMapping("")
  public Mono<Result<List<T>>> list(@PagedQuery Q qo) {
    // Pageable is null when the request carried no paging, so the whole matching list comes back
    // in one result.
    if (null != qo.getPageable()) {
      return reactiveService.getPageList(qo).map(Result::accept);
    }
    return reactiveService.getList(qo).collectList().map(Result::accept);
  }
}
