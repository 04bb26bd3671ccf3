package dev.miretec.framework.utils;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;

import org.springframework.data.redis.core.ReactiveRedisTemplate;
import org.springframework.data.redis.core.ReactiveStringRedisTemplate;
import org.springframework.data.util.CastUtils;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * <p>
 * 对 Reactive Redis 操作
 * </p>
 */
@SuppressWarnings({"unused"})
@AllArgsConstructor
public class ReactiveRedisOperations {

    private final ReactiveRedisTemplate<String, Object> redisTemplate;
    private final ReactiveStringRedisTemplate stringRedisTemplate;


    /**
     * 指定缓存失效时间
     *
     * @param key  键
     * @param time 时间(秒)
     */
    public Mono<Boolean> expire(String key, long time) {
        // Failures are printed and turned into false, so callers cannot tell an error from a
        // missing key.
        return redisTemplate.expire(key, Duration.of(time, ChronoUnit.SECONDS))
                .doOnError(Throwable::printStackTrace)
                .onErrorReturn(false);
    }

    /**
     * 根据key 获取过期时间
     *
     * @param key 键 不能为null
     * @return 时间(秒) 返回0代表为永久有效
     */
    public Mono<Long> getExpire(String key) {
        // Duration is truncated to whole seconds, e.g. 1.9s becomes 1.
        return redisTemplate.getExpire(key).map(Duration::getSeconds);
    }

    /**
     * 判断key是否存在
     *
     * @param key 键
     * @return true 存在 false不存在
     */
    public Mono<Boolean> hasKey(String key) {
        return redisTemplate.hasKey(key)
                .doOnError(Throwable::printStackTrace)
                .onErrorReturn(false);
    }

    /**
     * 删除缓存
     *
     * @param key 可以传一个值 或多个
     */
    public Mono<Long> del(String... key) {
        // Null or empty input deletes nothing and reports 0 without calling Redis.
        if (key != null && key.length > 0) {
            if (key.length == 1) {
                return redisTemplate.delete(key[0]);
            } else {
                return redisTemplate.delete(key);
            }
        }
        return Mono.just(0L);
    }

    public Mono<Long> del(Flux<String> key) {
        return redisTemplate.delete(key);
    }

    // ============================String=============================

    /**
     * 普通缓存获取
     *
     * @param key 键
     * @return 值
     */
    public <T> Mono<T> get(String key) {
        if (key == null) {
            return Mono.empty();
        }
        // A value the object template cannot read, such as a failed deserialization, is read
        // again with the string template.
        return redisTemplate.opsForValue().get(key).<T>map(CastUtils::cast)
                // 回退为字符串模板读取
                .onErrorResume(e -> stringRedisTemplate.opsForValue().get(key).map(CastUtils::cast));
    }

    public Mono<String> getString(String key) {
        // Null key gives an empty Mono here, as in get().
        return null == key ? Mono.empty() : stringRedisTemplate.opsForValue().get(key);
    }

    public Flux<String> getKeys(String key) {
        // Passes the pattern straight to KEYS, which scans the whole keyspace.
        return null == key ? Flux.empty() : redisTemplate.keys(key);
    }

    /**
     * 普通缓存放入
     *
     * @param key   键
     * @param value 值
     * @return true成功 false失败
     */
    public Mono<Boolean> set(String key, Object value) {
        return redisTemplate.opsForValue().set(key, value)
                .doOnError(Throwable::printStackTrace)
                .onErrorReturn(false);
    }

    // Overload chosen at compile time: a String value typed as Object goes to the Object template
    // instead.
    public Mono<Boolean> set(String key, String value) {
        return stringRedisTemplate.opsForValue().set(key, value)
                .doOnError(Throwable::printStackTrace)
                .onErrorReturn(false);
    }


    /**
     * 普通缓存放入并设置时间
     *
     * @param key   键
     * @param value 值
     * @param time  时间(秒) time要大于0 如果time小于等于0 将设置无限期
     * @return true成功 false 失败
     */
    public Mono<Boolean> set(String key, Object value, long time) {
        // A time of 0 or less stores without expiry and leaves any existing TTL to the plain SET.
        if (time > 0L) {
            return redisTemplate.opsForValue().set(key, value, Duration.ofSeconds(time))
                    .doOnError(Throwable::printStackTrace)
                    .onErrorReturn(false);
        } else {
            return set(key, value);
        }
    }

    /**
     * 普通缓存放入并设置时间
     *
     * @param key      键
     * @param value    值
     * @param duration Duration
     * @return true成功 false 失败
     */
    public Mono<Boolean> set(String key, Object value, Duration duration) {
        // Any positive duration, sub-second ones such as 500ms included, sets an expiry.
        if (duration.compareTo(Duration.ZERO) > 0) {
            return redisTemplate.opsForValue().set(key, value, duration)
                    .doOnError(Throwable::printStackTrace)
                    .onErrorReturn(false);
        } else {
            return set(key, value);
        }
    }

    /**
     * 递增
     *
     * @param key   键
     * @param delta 要增加几(大于0)
     */
    public Mono<Long> incr(String key, long delta) {
        // Zero is accepted despite the message; a negative delta is rejected through an error
        // signal rather than thrown.
        if (delta < 0L) {
            return Mono.error(new RuntimeException("递增因子必须大于0"));
        }
        return redisTemplate.opsForValue().increment(key, delta);
    }

    /**
     * 递减
     *
     * @param key   键
     * @param delta 要减少几(大于0)
     */
    public Mono<Long> decr(String key, long delta) {
        if (delta < 0L) {
            return Mono.error(new RuntimeException("递减因子必须大于0"));
        }
        // Implemented as an increment by -delta; e.g. delta 3 on value 10 gives 7.
        return redisTemplate.opsForValue().increment(key, -delta);
    }

    // ================================Map=================================

    /**
     * HashGet
     *
     * @param key  键 不能为null
     * @param item 项 不能为null
     * @return 值
     */
    public Mono<Object> hget(String key, String item) {
        return redisTemplate.opsForHash().get(key, item);
    }

    /**
     * 获取hashKey对应的所有键值
     *
     * @param key 键
     * @return 对应的多个键值
     */
    public Flux<Map.Entry<Object, Object>> hmget(String key) {
        return redisTemplate.opsForHash().entries(key);
    }

    /**
     * HashSet
     *
     * @param key 键
     * @param map 对应多个键值
     * @return true 成功 false 失败
     */
    public Mono<Boolean> hmset(String key, Map<String, Object> map) {
        return redisTemplate.opsForHash().putAll(key, map)
                .doOnError(Throwable::printStackTrace)
                .onErrorReturn(false);
    }

    /**
     * HashSet 并设置时间
     *
     * @param key  键
     * @param map  对应多个键值
     * @param time 时间(秒)
     * @return true成功 false失败
     */
    public Mono<Boolean> hmset(String key, Map<String, Object> map, long time) {
        // The expiry runs only after putAll succeeds; an expire failure reports false, as
        // expire() maps its own errors to false.
        return redisTemplate.opsForHash().putAll(key, map)
                .doOnError(Throwable::printStackTrace)
                .flatMap(e -> {
                    if (time > 0L) {
                        return expire(key, time);
                    }
                    return Mono.just(true);
                })
                .onErrorReturn(false);
    }

    /**
     * 向一张hash表中放入数据,如果不存在将创建
     *
     * @param key   键
     * @param item  项
     * @param value 值
     * @return true 成功 false失败
     */
    public Mono<Boolean> hset(String key, String item, Object value) {
        // put() answers whether the field is new; an overwritten field is written too.
        return redisTemplate.opsForHash().put(key, item, value)
                .doOnError(Throwable::printStackTrace)
                .map(r -> true)
                .onErrorReturn(false);
    }

    /**
     * 向一张hash表中放入数据,如果不存在将创建
     *
     * @param key   键
     * @param item  项
     * @param value 值
     * @param time  时间(秒) 注意:如果已存在的hash表有时间,这里将会替换原有的时间
     * @return true成功 false失败
     */
    public Mono<Boolean> hset(String key, String item, Object value, long time) {
        // Setting a positive time replaces any TTL the hash already had.
        return redisTemplate.opsForHash().put(key, item, value)
                .doOnError(Throwable::printStackTrace)
                .flatMap(e -> {
                    if (time > 0L) {
                        return expire(key, time);
                    }
                    return Mono.just(true);
                })
                .onErrorReturn(false);
    }

    /**
     * 删除整个hash表
     *
     * @param key 键
     * @return true 成功 false失败
     */
    public Mono<Boolean> hdel(String key) {
        // Removes the whole key, not a single field.
        return redisTemplate.opsForHash().delete(key);
    }

    /**
     * 判断hash表中是否有该项目的值
     *
     * @param key  键 不能为null
     * @param item 项 不能为null
     * @return true 存在 false不存在
     */
    public Mono<Boolean> hHasKey(String key, String item) {
        return redisTemplate.opsForHash().hasKey(key, item);
    }

    /**
     * hash递增 如果不存在,就会创建一个 并把新增后的值返回
     *
     * @param key  键
     * @param item 项
     * @param by   要增加几(大于0)
     */
    public Mono<Double> hincr(String key, String item, double by) {
        return redisTemplate.opsForHash().increment(key, item, by);
    }

    /**
     * hash递减
     *
     * @param key  键
     * @param item 项
     * @param by   要减少几(大于0)
     */
    public Mono<Double> hdecr(String key, String item, double by) {
        // by is negated, so passing a negative value increments instead.
        return redisTemplate.opsForHash().increment(key, item, -by);
    }

    // ============================set=============================
    /**
     * 根据key获取Set中的所有值
     *
     * @param key 键
     */
    public Flux<Object> sGet(String key) {
        return redisTemplate.opsForSet().members(key)
                .doOnError(Throwable::printStackTrace)
                .onErrorResume(e -> Flux.empty());
    }

    /**
     * 根据value从一个set中查询,是否存在
     *
     * @param key   键
     * @param value 值
     * @return true 存在 false不存在
     */
    public Mono<Boolean> sHasKey(String key, Object value) {
        return redisTemplate.opsForSet().isMember(key, value)
                .doOnError(Throwable::printStackTrace)
                .onErrorReturn(false);
    }

    /**
     * 将数据放入set缓存
     *
     * @param key    键
     * @param values 值 可以是多个
     * @return 成功个数
     */
    public Mono<Long> sSet(String key, Object... values) {
        return redisTemplate.opsForSet().add(key, values)
                .doOnError(Throwable::printStackTrace)
                .onErrorReturn(0L);
    }

    /**
     * 将set数据放入缓存
     *
     * @param key    键
     * @param time   时间(秒)
     * @param values 值 可以是多个
     * @return 成功个数
     */
    public Mono<Long> sSetAndTime(String key, long time, Object... values) {
        // Returned count is the number of newly added members; duplicates already in the set are
        // not counted.
        return redisTemplate.opsForSet().add(key, values)
                .doOnError(Throwable::printStackTrace)
                .flatMap(count -> {
                    if (time > 0L) {
                        // The expire result is ignored; the added count is returned even if
                        // setting the TTL failed.
                        return expire(key, time).thenReturn(count);
                    }
                    return Mono.just(count);
                })
                .onErrorReturn(0L);
    }

    /**
     * 获取set缓存的长度
     *
     * @param key 键
     */
    public Mono<Long> sGetSetSize(String key) {
        return redisTemplate.opsForSet().size(key)
                .doOnError(Throwable::printStackTrace)
                .onErrorReturn(0L);
    }

    /**
     * 移除值为value的
     *
     * @param key    键
     * @param values 值 可以是多个
     * @return 移除的个数
     */
    public Mono<Long> setRemove(String key, Object... values) {
        return redisTemplate.opsForSet().remove(key, values)
                .doOnError(Throwable::printStackTrace)
                .onErrorReturn(0L);
    }

    // ===============================list=================================

    /**
     * 获取list缓存的内容
     *
     * @param key   键
     * @param start 开始
     * @param end   结束 0 到 -1代表所有值
     */
    public Flux<Object> lGet(String key, long start, long end) {
        // Indices are inclusive at both ends; 0 to -1 returns the full list.
        return redisTemplate.opsForList().range(key, start, end)
                .doOnError(Throwable::printStackTrace)
                .onErrorResume(e -> Flux.empty());
    }

    /**
     * 获取list缓存的长度
     *
     * @param key 键
     */
    public Mono<Long> lGetListSize(String key) {
        return redisTemplate.opsForList().size(key)
                .doOnError(Throwable::printStackTrace)
                .onErrorReturn(0L);
    }

    /**
     * 通过索引 获取list中的值
     *
     * @param key   键
     * @param index 索引 index>=0时， 0 表头，1 第二个元素，依次类推；index<0时，-1，表尾，-2倒数第二个元素，依次类推
     */
    public Mono<Object> lGetIndex(String key, long index) {
        // Errors and out-of-range indexes both end as an empty Mono.
        return redisTemplate.opsForList().index(key, index)
                .doOnError(Throwable::printStackTrace)
                .onErrorResume(e -> Mono.empty());
    }

    /**
     * 将list放入缓存
     *
     * @param key   键
     * @param value 值
     * @return true 成功 false失败
     */
    public Mono<Boolean> lSet(String key, Object value) {
        // The list length returned by the push is discarded; any success maps to true.
        return redisTemplate.opsForList().rightPush(key, value)
                .doOnError(Throwable::printStackTrace)
                .map(r -> true)
                .onErrorReturn(false);
    }

    /**
     * 将list放入缓存
     *
     * @param key   键
     * @param value 值
     * @param time  时间(秒)
     * @return true 成功 false失败
     */
    public Mono<Boolean> lSet(String key, Object value, long time) {
        return redisTemplate.opsForList().rightPush(key, value)
                .doOnError(Throwable::printStackTrace)
                .flatMap(e -> {
                    if (time > 0L) {
                        return expire(key, time);
                    }
                    return Mono.just(true);
                })
                .onErrorReturn(false);
    }

    /**
     * 将list放入缓存
     *
     * @param key   键
     * @param value 值
     * @return true成功 false失败
     */
    public Mono<Boolean> lSet(String key, List<Object> value) {
        // rightPushAll with an empty list may fail, and that failure is reported as false.
        return redisTemplate.opsForList().rightPushAll(key, value)
                .thenReturn(true)
                .doOnError(Throwable::printStackTrace)
                .onErrorReturn(false);
    }

    /**
     * 将list放入缓存
     *
     * @param key   键
     * @param value 值
     * @param time  时间(秒)
     * @return true成功 false失败
     */
    public Mono<Boolean> lSet(String key, List<Object> value, long time) {
        return redisTemplate.opsForList().rightPushAll(key, value)
                .doOnError(Throwable::printStackTrace)
                .flatMap(e -> {
                    if (time > 0L) {
                        return expire(key, time);
                    }
                    return Mono.just(true);
                })
                .onErrorReturn(false);
    }

    /**
     * 根据索引修改list中的某条数据
     *
     * @param key   键
     * @param index 索引
     * @param value 值
     * @return true成功 false失败
     */
    public Mono<Boolean> lUpdateIndex(String key, long index, Object value) {
        // An index outside the list makes Redis report an error, which turns into false.
        return redisTemplate.opsForList().set(key, index, value)
                .doOnError(Throwable::printStackTrace)
                .onErrorReturn(false);
    }

    /**
     * 移除N个值为value
     *
     * @param key   键
     * @param count 移除多少个
     * @param value 值
     * @return 移除的个数
     */
    public Mono<Long> lRemove(String key, long count, Object value) {
        // count above 0 removes from the head, below 0 from the tail, and 0 removes every match.
        return redisTemplate.opsForList().remove(key, count, value)
                .doOnError(Throwable::printStackTrace)
                .onErrorReturn(0L);
    }

}
