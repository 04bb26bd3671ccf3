/*
 * Query-object contract for entity type T: it carries paging, the requesting user, the result
 * list, an Example, the fields to fetch, a reference-fetch flag, the entity class and sort order.
 * Members marked JsonIgnore are left out of JSON.
 */
package dev.miretec.framework.domain.base;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Example;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.repository.core.EntityInformation;

/***
 * Query Object
 * @param <T> Po type
 */
public interface Qo<T> {

    String KEY = "query";

    Pageable getPageable();

    @JsonIgnore
    void setPageable(Pageable pageable);

    IUser getUser();

    void setUser(IUser user);

    List<T> getResult();

    @JsonIgnore
    void setResult(List<T> result);

    // example
    @JsonIgnore
    Example<T> getExample();

    /**
     * Builds an optional store-specific query of a caller-chosen type C from the entity metadata.
     */
    @JsonIgnore
    <C> Optional<C> getQuery(EntityInformation<T, String> entityInformation);

    // 需要被查询的字段
    @JsonIgnore
    List<String> getFields();

    @JsonIgnore
    boolean isFetchRef();

    Class<T> pojoType();

    Sort sorts();

    boolean isEmpty();
}
