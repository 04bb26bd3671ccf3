/*
 * Blocking implementation of BaseService that hands reads, counts and deletes to an injected
 * DefaultRepository. Create and update call the optional auditor on the entity, persist it, then
 * pass the repository's result to the optional poster. Unlike the reactive version, these hooks
 * cannot replace the entity: any value the auditor or poster returns is ignored, so they act on
 * the entity in place. No method here carries a transaction annotation.
 */
package dev.miretec.framework.service.impl;

import dev.miretec.framework.auditor.BeanAuditor;
import dev.miretec.framework.auditor.BeanPoster;
import dev.miretec.framework.bean.SyncVo;
import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.base.Qo;
import dev.miretec.framework.repository.DefaultRepository;
import dev.miretec.framework.service.BaseService;
import dev.miretec.framework.utils.Assert;
import dev.miretec.framework.utils.CopyUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.repository.core.EntityInformation;

public class BaseServiceImpl<T extends Domain> implements BaseService<T> {


    @Autowired
    protected DefaultRepository<T> repository;

    @Autowired(required = false)
    protected BeanAuditor<T> auditor;

    @Autowired(required = false)
    protected BeanPoster<T> poster;


    @Override
    public Optional<T> getOne(Qo<T> query) {
        return repository.findOne(query);
    }

    @Override
    public Optional<T> getById(String id) {
        return repository.findById(id);
    }

    @Override
    public Optional<T> getByName(String name) {
        return repository.findByName(name);
    }

    @Override
    public List<T> getByIds(Collection<String> ids) {
        return repository.findAllById(ids);
    }

    @Override
    public <K> List<T> getByValues(String key, List<K> values) {
        return repository.findAllByValues(key, values);
    }

    @Override
    public List<T> getList(Qo<T> query) {
        // The repository's findAll result is cast to List. A non-List result fails here with
        // ClassCastException.
        return (List<T>) repository.findAll(query);
    }

    @Override
    public Page<T> getPageList(Qo<T> query) {
        return repository.findAll(query, query.getPageable());
    }

    @Override
    public List<T> getAll() {
        return repository.findAll();
    }

    @Override
    public Long countAll() {
        return repository.count();
    }

    @Override
    public Long count(Qo<T> query) {
        return repository.count(query);
    }

    @Override
    public T create(T entity) {
        audit(entity);
        // Audit runs before insert so changes made to the entity are stored. post returns the
        // entity that insert gave back.
        return post(repository.insert(entity));
    }

    @Override
    public T createSelective(T entity) {
        audit(entity);
        // This is identical to create, with the same audit, insert and post steps.
        return post(repository.insert(entity));
    }

    @Override
    public void delete(T entity) {
        repository.delete(entity);
    }

    @Override
    public void deleteById(String id) {
        repository.deleteById(id);
    }

    @Override
    public T updateById(T entity) {
        audit(entity);
        // This persists through save rather than insert, after auditing in place.
        return post(repository.save(entity));
    }

    @Override
    public T updateSelectiveById(T entity) {
        // A null or blank id is rejected before the lookup.
        Assert.hasText(entity.getId(), "更新的主键不可为空！");
        Optional<T> saved = repository.findById(entity.getId());
        // A missing stored row throws here, so nothing is written.
        Assert.isTrue(saved.isPresent(), "要更新的信息不存在！");
        // The merged stored row goes through updateById's audit, save and post path.
        return updateById(CopyUtils.copyProps(entity, saved.get()));
    }

    @Override
    public void deleteBatchByIds(List<String> ids) {
        // Ids are deleted one at a time through deleteById, so a subclass override of it applies
        // to each. A failure stops the loop, and earlier deletions have already been issued.
        ids.forEach(this::deleteById);
    }

    @Override
    public void deleteAll(Qo<T> qo) {
        // Every matching entity is loaded into memory first, then deleted as entities.
        repository.deleteAll(repository.findAll(qo));
    }

    @Override
    public void deleteAll() {
        repository.deleteAll();
    }

    @Override
    public List<T> updateBatch(List<T> entities) {
        if (CollectionUtils.isNotEmpty(entities)) {
            List<String> ids = entities.stream().filter(Objects::nonNull).map(T::getId).filter(Objects::nonNull).collect(Collectors.toList());
            // This builds a map from id to stored row, and it is skipped when no entity has an id.
            // toMap throws IllegalStateException if two returned rows share an id.
            Map<String, T> savedMap = CollectionUtils.isNotEmpty(ids) ? repository.findAllById(ids).stream().collect(Collectors.toMap(T::getId, t -> t)) : Collections.emptyMap();
            // Matched entities are copied onto their stored row; every result is audited.
            List<T> updating = entities.stream().map(t -> {
                // Entities without an id, or whose id has no stored row, pass through unchanged. A
                // null entity fails on getId here.
                if (savedMap.containsKey(t.getId())) {
                    t = CopyUtils.copyProps(t, savedMap.get(t.getId()));
                }
                audit(t);
                return t;
            }).collect(Collectors.toList());
            // Everything is written in one saveAll call. Batch updates here never reach the
            // poster.
            return repository.saveAll(updating);
        }
        // The input itself is returned, whether null or empty.
        return entities;
    }

    @Override
    public SyncVo<T> sync(List<T> entities) {
        // success equals the number of entities that saveAll returned.
        List<T> results = updateBatch(entities);
        return SyncVo.<T>builder().success(results.size()).list(results).build();
    }

    protected void audit(T entity) {
        if (auditor != null) {
            auditor.audit(entity);
        }
    }

    /**
     * The argument is returned regardless of what the poster does, so the poster can act on the
     * result but not replace it.
     */
    protected T post(T entity) {
        if (null != poster) {
            poster.post(entity);
        }
        return entity;
    }

    public <R extends DefaultRepository<T>> R getRepository() {
        // This is an unchecked cast to the repository subtype the caller asks for.
        return (R) this.repository;
    }


    public EntityInformation<? extends Domain, String> getEntityInformation() {
        return repository.getEntityInformation();
    }

}
