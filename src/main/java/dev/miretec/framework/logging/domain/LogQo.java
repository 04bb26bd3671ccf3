/*
 * Query object for searching logs. It extends the inherited name filter with operator, type,
 * module, success and a start-time range, and results are sorted newest first.
 */
package dev.miretec.framework.logging.domain;

import dev.miretec.framework.domain.base.NameLikeQo;
import dev.miretec.framework.query.QueryDefinition;

import java.util.List;

import org.springframework.data.domain.Sort;

public class LogQo extends NameLikeQo<Log> {
    private String operator;
    private String module;
    private Boolean success;
    /**
     * Bounds for the start-time filter, handed unchanged to between().
     */
    private List<String> range;
    private String type;

    @Override
    public QueryDefinition queryBuilder() {
        // Operator uses a like match, while type, module and success need an exact match; all
        // conditions are joined with and.
        return super.queryBuilder().<Log>mutate()
                .and(Log::getOperator).like(operator)
                .and(Log::getType).eq(type)
                .and(Log::getModule).eq(module)
                .and(Log::getSuccess).eq(success)
                .and(Log::getStartTime).between(range);
    }

    @Override
    public Sort sorts() {
        // Always sorts by startTime descending, so the newest entries come first.
        return Sort.by(Sort.Order.desc("startTime"));
    }

    public String getOperator() {
        return operator;
    }

    public String getModule() {
        return module;
    }

    public Boolean getSuccess() {
        return success;
    }

    public List<String> getRange() {
        return range;
    }

    public String getType() {
        return type;
    }

    public void setOperator(final String operator) {
        this.operator = operator;
    }

    public void setModule(final String module) {
        this.module = module;
    }

    public void setSuccess(final Boolean success) {
        this.success = success;
    }

    public void setRange(final List<String> range) {
        this.range = range;
    }

    public void setType(final String type) {
        this.type = type;
    }
}
