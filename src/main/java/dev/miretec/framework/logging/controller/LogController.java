package dev.miretec.framework.logging.controller;

import dev.miretec.framework.beans.annotations.RestMapping;
import dev.miretec.framework.controller.reactive.ReactiveBaseController;
import dev.miretec.framework.logging.domain.Log;
import dev.miretec.framework.logging.domain.LogQo;

/**
 * 日志类控制器
 */
@RestMapping("logs")
public class LogController extends ReactiveBaseController<Log, LogQo> {
}
