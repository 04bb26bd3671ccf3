package dev.miretec.framework.user.initializer;

/**
 * 初始化用户（如超级管理员），在应用启动时由 {@link UserInitializerRunner} 执行一次。
 */
@FunctionalInterface
public interface UserInitializer {

    /**
     * An exception thrown here aborts application start-up.
     */
    void initialize();
}
