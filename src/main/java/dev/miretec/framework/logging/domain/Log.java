/*
 * Persisted log record for one controller operation or one authentication event. It records who
 * acted, in which module and business, whether the action succeeded, the request and response JSON
 * or the error, the URI, and the start time, end time and duration.
 */
package dev.miretec.framework.logging.domain;

import dev.miretec.framework.domain.base.Domain;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

/**
 * 日志：控制器操作（LogManager）与登录、退出（SimpleAuthenticationLogger）。
 * Mapped both as a MongoDB document and a relational table, like Department.
 */
@Getter
@Setter
@Document("logs")
@Table("t_log")
public class Log extends Domain {

    private LogType type;

    /**
     * 模块
     */
    private String module;

    /**
     * 业务（展示文本）
     */
    private String business;

    /**
     * 方法签名或认证业务标识
     */
    private String signature;

    /**
     * 操作人
     */
    private String operator;

    private Boolean success;

    /**
     * 请求参数（JSON）
     */
    private String body;

    /**
     * 返回结果（JSON）
     */
    private String response;

    private String error;

    private String uri;

    /**
     * 耗时（毫秒）
     */
    private Long period;

    /**
     * The Column annotations give snake_case names for the relational table; fields without one
     * use the store's default naming.
     */
    @Column("start_time")
    private LocalDateTime startTime;

    @Column("end_time")
    private LocalDateTime endTime;
}
