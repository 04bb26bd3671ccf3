/*
 * Declares the blocking CRUD contract for a domain type T, mirroring BaseReactiveService. Single
 * lookups return Optional so absence is explicit, collections come back as List, and paging is
 * driven by the query object's pageable. There is no existence check, so callers use count
 * instead.
 */
package dev.miretec.framework.service;

import dev.miretec.framework.bean.SyncVo;
import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.base.DomainService;
import dev.miretec.framework.domain.base.Qo;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;

public interface BaseService<T extends Domain> extends DomainService {


    Optional<T> getOne(Qo<T> query);

    Optional<T> getById(String id);

    Optional<T> getByName(String name);

    /**
     * Accepts any Collection of ids, where the reactive form takes a List.
     */
    List<T> getByIds(Collection<String> ids);

    <K> List<T> getByValues(String key, List<K> values);

    List<T> getList(Qo<T> query);

    Page<T> getPageList(Qo<T> query);

    List<T> getAll();

    Long countAll();

    Long count(Qo<T> query);

    T create(T entity);

    T createSelective(T entity);

    void delete(T entity);

    void deleteById(String id);

    T updateById(T entity);

    T updateSelectiveById(T entity);

    void deleteBatchByIds(List<String> ids);

    void deleteAll(Qo<T> qo);

    void deleteAll();

    List<T> updateBatch(List<T> entities);

    SyncVo<T> sync(List<T> entities);

}
