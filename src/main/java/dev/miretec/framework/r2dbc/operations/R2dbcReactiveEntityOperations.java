/*
 * Carries out the framework's reactive repository operations on Spring Data R2DBC's
 * R2dbcEntityOperations. Queries are turned into Spring relational queries through toNative. The
 * entity information, treated as relational, supplies the class that rows map to. save chooses
 * between update and insert by looking at the id.
 */
package dev.miretec.framework.r2dbc.operations;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.query.Query;
import dev.miretec.framework.repository.ReactiveEntityOperations;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.r2dbc.core.R2dbcEntityOperations;
import org.springframework.data.relational.repository.query.RelationalEntityInformation;
import org.springframework.data.repository.core.EntityInformation;
import org.springframework.data.util.CastUtils;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class R2dbcReactiveEntityOperations implements ReactiveEntityOperations {
    private final R2dbcEntityOperations r2dbcEntityOperations;

    @Override
    public <T extends Domain, E extends EntityInformation<T, String>> Mono<T> find(Query query, E entityInformation) {
        // selectOne signals an error when more than one row matches and completes empty when none
        // does.
        return r2dbcEntityOperations
                .selectOne((org.springframework.data.relational.core.query.Query) toNative(query, entityInformation), cast(entityInformation).getJavaType());
    }

    @Override
    public <T extends Domain, E extends EntityInformation<T, String>> Flux<T> findAll(Query query, E entityInformation) {
        return r2dbcEntityOperations.select((org.springframework.data.relational.core.query.Query) toNative(query, entityInformation), cast(entityInformation).getJavaType());
    }

    private <T extends Domain> RelationalEntityInformation<T, String> cast(EntityInformation<T, String> entityInformation) {
        return CastUtils.cast(entityInformation);
    }

    @Override
    public <T extends Domain> Mono<T> save(T bean) {
        // An id that is null, empty or only whitespace means a new row. For example, an id of "42"
        // updates, while "" or "  " inserts.
        if (StringUtils.isNotBlank(bean.getId())) {
            return r2dbcEntityOperations.update(bean);
        }
        return r2dbcEntityOperations.insert(bean);
    }

    public R2dbcReactiveEntityOperations(final R2dbcEntityOperations r2dbcEntityOperations) {
        this.r2dbcEntityOperations = r2dbcEntityOperations;
    }
}
