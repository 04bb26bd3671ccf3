/*
 * Declares the reactive repository contract that every framework entity repository extends:
 * Spring's reactive CRUD keyed by String, plus lookups by name, Qo-based filtering, sorting,
 * paging, counting, existence, deletion and insert.
 */
package dev.miretec.framework.repository;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.base.Qo;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.core.EntityInformation;
import org.springframework.data.repository.reactive.ReactiveCrudRepository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Store-neutral reactive repository with String ids and Qo-based queries; each reactive store
 * supplies the base class that implements it.
 */
@NoRepositoryBean
public interface DefaultReactiveRepository<T extends Domain> extends ReactiveCrudRepository<T, String> {

    Mono<T> findByName(String name);

    Mono<T> findOne(Qo<T> query);

    Flux<T> findAll(Qo<T> query);

    Flux<T> findAll(Qo<T> query, Sort sort);

    /**
     * A page is emitted as a single Mono, so the content and total count arrive together.
     */
    Mono<Page<T>> findAll(Qo<T> query, Pageable pageable);

    Mono<Long> count(Qo<T> query);

    /**
     * Used by R2dbcAssociationCallback with a property name and a one-element list holding an id,
     * to find targets that point back at an entity.
     */
    Flux<T> findAllByValues(String key, List<?> values);

    Mono<Boolean> exists(Qo<T> query);

    Mono<Void> deleteAll(Qo<T> query);

    <S extends T> Mono<S> insert(S entity);

    EntityInformation<T, String> getEntityInformation();
}
