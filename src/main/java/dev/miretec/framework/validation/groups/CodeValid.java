package dev.miretec.framework.validation.groups;

/**
 * 验证组接口
 *
 */
public interface CodeValid {}
