/*
 * Hooks auditing into blocking MongoDB writes: just before a Domain entity is converted to a
 * document, Spring Data calls onBeforeConvert, which passes it to the inherited audit and converts
 * whatever that returns.
 */
package dev.miretec.framework.mongodb.config.callback;

import dev.miretec.framework.auditor.callback.AuditorCallback;
import dev.miretec.framework.domain.base.Domain;

import org.springframework.data.mongodb.core.mapping.event.BeforeConvertCallback;
import org.springframework.lang.NonNull;

public class MongoAuditorMongoCallback extends AuditorCallback implements BeforeConvertCallback<Domain> {

    @NonNull
    @Override
    public Domain onBeforeConvert(@NonNull Domain entity, @NonNull String collection) {

        return audit(entity);
    }
}
