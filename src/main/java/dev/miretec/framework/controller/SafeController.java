package dev.miretec.framework.controller;

/**
 * 安全请求控制器
 */
public interface SafeController {
}
