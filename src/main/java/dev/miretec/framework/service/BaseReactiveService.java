/*
 * Declares the reactive CRUD contract for a domain type T. It covers lookups by query object, id,
 * name, id list or values of a named field, along with counting, existence checks, single and
 * batch writes, and a sync that reports what was written. Single results arrive as Mono, many as
 * Flux, and writes without a result as Mono<Void>.
 */
package dev.miretec.framework.service;

import dev.miretec.framework.bean.SyncVo;
import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.base.DomainService;
import dev.miretec.framework.domain.base.Qo;

import java.util.List;

import org.springframework.data.domain.Page;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public interface BaseReactiveService<T extends Domain> extends DomainService {

    Mono<T> getOne(Qo<T> query);

    Mono<T> getById(String id);

    Mono<T> getByName(String name);

    Flux<T> getByIds(List<String> ids);

    <K> Flux<T> getByValues(String key, List<K> values);

    Flux<T> getList(Qo<T> query);

    Mono<Page<T>> getPageList(Qo<T> query);

    Flux<T> getAll();

    Mono<Long> countAll();

    Mono<Long> count(Qo<T> query);

    /**
     * Unlike BaseService, this contract offers a direct existence check next to count.
     */
    Mono<Boolean> exists(Qo<T> query);

    Mono<T> create(T entity);

    Mono<T> createSelective(T entity);

    Mono<Void> delete(T entity);

    Mono<Void> deleteById(String id);

    Mono<T> updateById(T entity);

    Mono<T> updateSelectiveById(T entity);

    Mono<Void> deleteBatchByIds(List<String> ids);

    Mono<Void> deleteAll(Qo<T> qo);

    Mono<Void> deleteAll();

    Flux<T> updateBatch(List<T> entities);

    Mono<SyncVo<T>> sync(List<T> entities);


}
