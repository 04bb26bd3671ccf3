/*
 * Turns a finished LogContext into a stored operation log entry. tryLog only queues the work on a
 * pool of 20 threads, so the caller goes on before the entry is built. Arguments, error and result
 * become JSON, the business code goes through LoggingTextRegistry, and LogService saves the entry.
 */
package dev.miretec.framework.logging.service;

import dev.miretec.framework.context.DateContext;
import dev.miretec.framework.logging.config.LoggingTextRegistry;
import dev.miretec.framework.logging.domain.Log;
import dev.miretec.framework.logging.domain.LogType;
import dev.miretec.framework.utils.JacksonUtil;

import jakarta.annotation.Resource;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

public class LogManager implements DisposableBean {
    private static final Logger log = LoggerFactory.getLogger(LogManager.class);
    /**
     * Shared by all tryLog calls; when more than 20 tasks arrive at once, the extra ones wait in
     * the pool's unbounded queue.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(20);

    @Resource
    private LogService logService;
    @Resource
    private LoggingTextRegistry registry;

    public void tryLog(LogContext context) {
        executorService.execute(() -> {
            Log log = new Log();
            log.setType(LogType.OPERATION);
            log.setSuccess(context.isSuccess());
            bodyString(context.getArgs()).ifPresent(log::setBody);
            log.setModule(context.getModule());

            // A null or blank business code is kept as it is, and only a non-blank code is
            // translated, so "CREATE" becomes its registry text.
            log.setBusiness(Optional.ofNullable(context.getBusiness())
                    .filter(StringUtils::isNotBlank)
                    .map(registry::text)
                    .orElse(context.getBusiness()));

            log.setError(Optional.ofNullable(context.getError())
                    .flatMap(JacksonUtil::toJson).orElse(null));
            log.setResponse(Optional.ofNullable(context.getResult())
                    .flatMap(JacksonUtil::toJson).orElse(null));
            log.setOperator(context.getUser());
            log.setSignature(context.getSignature());
            // Period is end minus start in milliseconds, so a start of 1000 and an end of 1250
            // give 250.
            log.setPeriod(context.getEndTime() - context.getStartTime());
            log.setStartTime(DateContext.ofMillis(context.getStartTime()));
            log.setEndTime(DateContext.ofMillis(context.getEndTime()));
            log.setUri(null);

            logService.create(log).subscribe();
        });
    }

    /**
     * A single argument is serialized on its own and several are serialized as a JSON array; no
     * arguments give no body.
     */
    private Optional<String> bodyString(Object[] args) {
        if (ArrayUtils.isEmpty(args))
            return Optional.empty();
        if (args.length == 1)
            return JacksonUtil.toJson(args[0]);
        else
            return JacksonUtil.toJson(args);
    }

    @Override
    public void destroy() {
        if (!this.executorService.isShutdown()) {
            this.executorService.shutdownNow();
        }
    }
}
