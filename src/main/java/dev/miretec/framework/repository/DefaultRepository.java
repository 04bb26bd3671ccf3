/*
 * Mirrors DefaultReactiveRepository for blocking stores, with Optional in place of Mono and plain
 * values in place of Flux.
 */
package dev.miretec.framework.repository;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.base.Qo;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.repository.ListCrudRepository;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.core.EntityInformation;

/**
 * Blocking counterpart of DefaultReactiveRepository.
 */
@NoRepositoryBean
public interface DefaultRepository<T extends Domain> extends ListCrudRepository<T, String> {

    Optional<T> findByName(String name);

    Optional<T> findOne(Qo<T> query);

    /**
     * Returns Iterable, not the List that ListCrudRepository's own findAll returns, so callers
     * should not assume a list here.
     */
    Iterable<T> findAll(Qo<T> query);

    Iterable<T> findAll(Qo<T> query, Sort sort);

    Page<T> findAll(Qo<T> query, Pageable pageable);

    long count(Qo<T> query);

    /**
     * Unlike the Qo-based findAll, this one returns a List.
     */
    List<T> findAllByValues(String key, List<?> values);

    boolean exists(Qo<T> query);

    <S extends T> S insert(S entity);

    EntityInformation<T, String> getEntityInformation();
}
