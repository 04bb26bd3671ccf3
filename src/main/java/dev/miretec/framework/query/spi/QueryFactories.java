package dev.miretec.framework.query.spi;

import dev.miretec.framework.domain.base.Domain;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.data.repository.core.EntityInformation;

/**
 * Static registry of the query factories in use. A store's configuration registers its factory when
 * it creates it; a later instance of the same class replaces the earlier one.
 */
public final class QueryFactories {

    /**
     * Copy-on-write lets find iterate while a configuration registers.
     */
    private static final List<QueryFactory<?, ?>> FACTORIES = new CopyOnWriteArrayList<>();

    private QueryFactories() {
    }

    public static <F extends QueryFactory<?, ?>> F register(F factory) {
        // Matched on the exact class, so a subclass instance is kept beside its parent; a
        // replacement moves to the end of the order.
        FACTORIES.removeIf(registered -> registered.getClass() == factory.getClass());
        FACTORIES.add(factory);
        return factory;
    }

    /**
     * The first registered factory whose supports accepts the entity; empty when none does.
     */
    @SuppressWarnings("unchecked")
    public static Optional<QueryFactory<?, ?>> find(EntityInformation<?, String> entity) {
        // The cast only narrows the entity for supports; when several factories accept,
        // registration order decides.
        return FACTORIES.stream().filter(factory -> factory.supports((EntityInformation<? extends Domain, String>) entity)).findFirst();
    }
}
