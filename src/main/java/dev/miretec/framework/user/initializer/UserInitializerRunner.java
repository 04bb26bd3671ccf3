package dev.miretec.framework.user.initializer;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * Runs every {@link UserInitializer} bean once at start-up, so the seeded admin exists for the
 * first login. Does nothing when security (and with it the initializer) is not configured.
 */
@Component
public class UserInitializerRunner implements ApplicationRunner {

    /**
     * Through ObjectProvider, having no initializer bean is allowed; the stream is then empty.
     */
    private final ObjectProvider<UserInitializer> initializers;

    public UserInitializerRunner(ObjectProvider<UserInitializer> initializers) {
        this.initializers = initializers;
    }

    @Override
    public void run(ApplicationArguments args) {
        // orderedStream follows @Order or Ordered, and the initializers run one after another on
        // the start-up thread.
        initializers.orderedStream().forEach(UserInitializer::initialize);
    }
}
