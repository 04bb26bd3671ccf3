/*
 * Implements the reactive service over an injected DefaultReactiveRepository, passing reads,
 * counts and deletes straight to it. Creates and updates run the entity through a pipeline: the
 * optional auditor may replace it, the repository persists it, and the optional poster then
 * handles the stored result. Every write method is annotated to roll back on any Exception.
 * Selective and batch updates first load the stored rows and merge the incoming entity with them
 * via CopyUtils.copyProps before that pipeline runs. Subclasses reach the repository through
 * getRepository.
 */
package dev.miretec.framework.service.impl;

import dev.miretec.framework.auditor.ReactiveBeanAuditor;
import dev.miretec.framework.auditor.ReactiveBeanPoster;
import dev.miretec.framework.bean.SyncVo;
import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.base.Qo;
import dev.miretec.framework.exception.biz.InvalidBusinessException;
import dev.miretec.framework.repository.DefaultReactiveRepository;
import dev.miretec.framework.service.BaseReactiveService;
import dev.miretec.framework.utils.Assert;
import dev.miretec.framework.utils.CopyUtils;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.repository.core.EntityInformation;
import org.springframework.data.util.CastUtils;
import org.springframework.transaction.annotation.Transactional;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class BaseReactiveServiceImpl<T extends Domain> implements BaseReactiveService<T> {

    @Autowired
    protected DefaultReactiveRepository<T> repository;

    /**
     * This field is optional. When no matching bean exists it stays null, and audit then emits
     * entities unchanged.
     */
    @Autowired(required = false)
    protected ReactiveBeanAuditor<T> auditor;

    /**
     * This field is optional. When it is absent, post emits the persisted entity as it is.
     */
    @Autowired(required = false)
    protected ReactiveBeanPoster<T> poster;

    @Override
    public Mono<T> getOne(Qo<T> query) {
        return repository.findOne(query);
    }

    @Override
    public Mono<T> getById(String id) {
        return repository.findById(id);
    }

    @Override
    public Mono<T> getByName(String name) {
        return repository.findByName(name);
    }

    @Override
    public Flux<T> getByIds(List<String> ids) {
        return repository.findAllById(ids);
    }

    @Override
    public <K> Flux<T> getByValues(String key, List<K> values) {
        return repository.findAllByValues(key, values);
    }

    @Override
    public Flux<T> getList(Qo<T> query) {
        return repository.findAll(query);
    }

    @Override
    public Mono<Page<T>> getPageList(Qo<T> query) {
        return repository.findAll(query, query.getPageable());
    }


    @Override
    public Flux<T> getAll() {
        return repository.findAll();
    }

    @Override
    public Mono<Long> countAll() {
        return repository.count();
    }

    @Override
    public Mono<Long> count(Qo<T> query) {
        return repository.count(query);
    }

    @Override
    public Mono<Boolean> exists(Qo<T> query) {
        return repository.exists(query);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Mono<T> create(T entity) {
        // Auditing comes before insert so its changes are stored. post receives the entity that
        // insert emitted, not the input.
        return audit(entity).flatMap(repository::insert).flatMap(this::post);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Mono<T> createSelective(T entity) {
        // This uses the same audit, insert and post pipeline as create.
        return audit(entity).flatMap(repository::insert).flatMap(this::post);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Mono<Void> delete(T entity) {
        // Deletes bypass both the auditor and the poster.
        return repository.delete(entity);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Mono<Void> deleteById(String id) {
        return repository.deleteById(id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Mono<T> updateById(T entity) {
        // This persists through save rather than insert, then posts whatever save emitted.
        return audit(entity).flatMap(repository::save).flatMap(this::post);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Mono<T> updateSelectiveById(T entity) {
        // A null or blank id fails here, before any lookup.
        Assert.hasText(entity.getId(), "更新的主键不可为空！");
        // The stored row is merged with the incoming entity and then goes through updateById's
        // audit, save and post pipeline. switchIfEmpty sits after updateById, so either an empty
        // lookup or an empty pipeline result becomes InvalidBusinessException. defer builds that
        // error only when it is needed.
        return repository.findById(entity.getId())
                .map(saved -> CopyUtils.copyProps(entity, saved))
                .flatMap(this::updateById)
                .switchIfEmpty(Mono.defer(() -> Mono.error(new InvalidBusinessException("要更新的信息不存在"))));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Mono<Void> deleteBatchByIds(List<String> ids) {
        // flatMap issues the deletes concurrently with no ordering. then waits for all of them and
        // completes empty. An empty list completes at once.
        return Flux.fromIterable(ids)
                .flatMap(t -> repository.deleteById(t))
                .then(Mono.empty());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Mono<Void> deleteAll(Qo<T> qo) {
        return repository.deleteAll(qo);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Mono<Void> deleteAll() {
        return repository.deleteAll();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Flux<T> updateBatch(List<T> entities) {
        // Null or empty input returns an empty Flux without touching the repository.
        if (CollectionUtils.isNotEmpty(entities)) {
            // Only non-null entities that carry an id take part in the lookup. Entities without an
            // id are not looked up.
            List<String> ids = entities.stream().filter(Objects::nonNull).map(T::getId).filter(Objects::nonNull).collect(Collectors.toList());
            // If ids is empty, filter drops it, findAllById never runs, and collectMap yields an
            // empty map, so every entity is audited and saved as given. Otherwise, take entities A
            // with id 1 and B with no id, where row 1 is stored: A is merged with row 1, and B
            // passes through unchanged. Everything is then saved in one saveAll call, and each
            // saved entity is posted.
            return Mono
                    .just(ids)
                    .filter(CollectionUtils::isNotEmpty)
                    .flatMapMany(list -> repository.findAllById(list))
                    .collectMap(T::getId, t -> t)
                    .flatMap(map -> Flux.fromIterable(entities)
                            .map(t -> map.containsKey(t.getId()) ? CopyUtils.copyProps(t, map.get(t.getId())) : t)
                            .flatMap(this::audit)
                            .collectList())
                    .flatMapMany(list -> repository.saveAll(list))
                    .flatMap(this::post);
        }
        return Flux.fromIterable(Collections.emptyList());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Mono<SyncVo<T>> sync(List<T> entities) {
        // success counts what updateBatch emitted, meaning each poster result. Empty input gives 0
        // and an empty list.
        return updateBatch(entities).collectList().map(list -> SyncVo.<T>builder().success(list.size()).list(list).build());
    }

    /**
     * The entity is wrapped in a Mono and, when an auditor exists, replaced by the auditor's
     * result. A null entity makes Mono.just throw.
     */
    protected Mono<T> audit(T entity) {
        Mono<T> mono = Mono.just(entity);
        if (auditor != null) {
            mono = mono.flatMap(auditor::audit);
        }
        return mono;
    }

    /**
     * When a poster exists, its Mono becomes the result, so the poster decides what callers
     * receive.
     */
    protected Mono<T> post(T entity) {
        if (null != poster) {
            return poster.post(entity);
        }
        return Mono.just(entity);
    }


    /**
     * This is an unchecked cast to the subtype the caller expects. A mismatched type argument
     * surfaces as ClassCastException where the result is used.
     */
    public <R extends DefaultReactiveRepository<T>> R getRepository() {
        return CastUtils.cast(this.repository);
    }

    public EntityInformation<? extends Domain, String> getEntityInformation() {
        return repository.getEntityInformation();
    }

}
