package dev.miretec.framework.context;

import dev.miretec.framework.domain.po.User;

import org.springframework.stereotype.Component;

/**
 * Holds the user of the request a blocking controller is serving, per thread, so a service called
 * in the same thread can read it.
 */
@Component
public class UserContext {

    /**
     * A value stays on its thread until setUser(null) removes it.
     */
    private final ThreadLocal<User> user = new ThreadLocal<>();

    public User getUser() {
        return user.get();
    }

    /**
     * Null clears the user.
     */
    public void setUser(User user) {
        if (null == user) {
            // remove drops the thread's entry instead of storing null.
            this.user.remove();
        } else {
            this.user.set(user);
        }
    }
}
