package dev.miretec.framework.r2dbc.config.callback;

import dev.miretec.framework.auditor.callback.ReactiveAuditorCallback;
import dev.miretec.framework.domain.base.Domain;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Publisher;
import org.springframework.data.r2dbc.mapping.event.BeforeConvertCallback;
import org.springframework.data.relational.core.sql.SqlIdentifier;
import org.springframework.lang.NonNull;

/**
 * Audits every Domain entity before it is converted to a row. Nothing else gives a new row its id
 * on the relational store, so an entity still without one then gets a UUID, as Domain.id asks.
 */
public class R2dbcReactiveAuditorCallback extends ReactiveAuditorCallback implements BeforeConvertCallback<Domain> {

    @NonNull
    @Override
    public Publisher<Domain> onBeforeConvert(@NonNull Domain entity, @NonNull SqlIdentifier table) {
        // The id is set on what audit emits, after auditing has run.
        return audit(entity).map(audited -> {
            // isBlank also treats an empty or whitespace-only id as missing, so such an id is
            // replaced as well.
            if (StringUtils.isBlank(audited.getId())) {
                audited.setId(UUID.randomUUID().toString());
            }
            return audited;
        });
    }
}
