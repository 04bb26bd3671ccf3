package dev.miretec.framework.generation;

import dev.miretec.framework.domain.base.Domain;

import reactor.core.publisher.Mono;

public interface CodeRuleStrategy {

    /**
     * 实现规则策略的唯一处理方法 业务编码生成可以使用数据库的序列等在规则中实现
     *
     * @param domain 领域实体
     */
    String generate(Domain domain);

    /**
     * 重写这个方法实现规则返回完整 code 可实现根据 parentCode 自增等其他一些依赖数据库存储的数据
     *
     * @param domain 领域实体
     */
    default Mono<String> retrieve(Domain domain) {
        // generate runs at call time, not on subscribe, so its exceptions are thrown, not emitted.
        return Mono.just(this.generate(domain));
    }
}
