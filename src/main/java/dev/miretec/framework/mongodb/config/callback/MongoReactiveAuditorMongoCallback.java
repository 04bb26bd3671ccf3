/*
 * Reactive counterpart of the blocking audit hook: before a Domain entity is converted for a
 * reactive MongoDB write, the inherited audit result is returned as a Publisher, and the entity it
 * emits is the one converted.
 */
package dev.miretec.framework.mongodb.config.callback;

import dev.miretec.framework.auditor.callback.ReactiveAuditorCallback;
import dev.miretec.framework.domain.base.Domain;

import org.reactivestreams.Publisher;
import org.springframework.data.mongodb.core.mapping.event.ReactiveBeforeConvertCallback;
import org.springframework.lang.NonNull;

public class MongoReactiveAuditorMongoCallback extends ReactiveAuditorCallback implements ReactiveBeforeConvertCallback<Domain> {

    @NonNull
    @Override
    public Publisher<Domain> onBeforeConvert(@NonNull Domain entity, @NonNull String collection) {

        return audit(entity);
    }
}
