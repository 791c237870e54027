/*
 * Checks CacheClient and RedisUniqNumberGenerator against a real Redis, reading raw keys and TTLs
 * through StringRedisTemplate to see what they stored. Cache keys land under redis.key.prefix from
 * redis.properties, while generator keys are used as given; each test builds its keys from
 * System.nanoTime so runs do not meet old keys.
 */
package com.syrizo.common.cache;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.syrizo.common.cache.redis.RedisClientImpl;
import com.syrizo.common.cache.redis.RedisConfig;
import com.syrizo.common.cache.redis.RedisUniqNumberGeneratorImpl;
import com.syrizo.common.utils.PropertiesReader;

import java.time.Duration;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import redis.clients.jedis.JedisPoolConfig;

/** Needs a Redis server on localhost:6379. */
@SpringJUnitConfig({RedisConfig.class, RedisClientImpl.class, RedisUniqNumberGeneratorImpl.class,
        RedisCacheTest.OneConnectionPool.class})
class RedisCacheTest {

    /** A pool of one connection, so that a connection a call leaves open fails the next one. */
    static class OneConnectionPool {
        @Bean
        JedisConnectionFactory connectionFactory() {
            JedisPoolConfig pool = new JedisPoolConfig();
            pool.setMaxTotal(1);
            pool.setMaxWait(Duration.ofSeconds(1));
            return new JedisConnectionFactory(pool);
        }
    }

    @Resource
    CacheClient cacheClient;

    @Resource
    RedisUniqNumberGenerator generator;

    @Resource
    StringRedisTemplate redis;

    @Test
    void cacheKeepsValuesUnderThePrefix() {
        String key = "user" + System.nanoTime();
        // The prefix is added by hand because StringRedisTemplate sees the raw key.
        String rawKey = PropertiesReader.getValue("redis", "redis.key.prefix") + key;
        cacheClient.set(key, "张三", 60);
        assertThat(cacheClient.get(key)).isEqualTo("张三");
        assertThat(redis.getExpire(rawKey)).isBetween(1L, 60L);

        // A live key makes setIfAbsent refuse; after delete it sets the value and, as the next
        // check shows, the TTL too.
        assertThat(cacheClient.setIfAbsent(key, "李四", 60)).isFalse();
        cacheClient.delete(key);
        assertThat(cacheClient.exists(key)).isFalse();
        assertThat(cacheClient.setIfAbsent(key, "李四", 60)).isTrue();
        assertThat(redis.getExpire(rawKey)).isBetween(1L, 60L);
        assertThat(cacheClient.get(key)).isEqualTo("李四");
        assertThat(cacheClient.exists(key)).isTrue();

        // setExpireTime takes an absolute epoch time in seconds: now plus 100 leaves a TTL of
        // about 100, with 90 allowed for a slow run.
        assertThat(cacheClient.setExpireTime(key, System.currentTimeMillis() / 1000 + 100)).isTrue();
        assertThat(redis.getExpire(rawKey)).isBetween(90L, 100L);
        cacheClient.evict(key);
        assertThat(redis.hasKey(rawKey)).isFalse();

        // incr on a missing key starts from 0: 0+1=1, then 1+5=6; getAndSet returns the old 6 and
        // stores 9, which reads back raw as the string "9".
        assertThat(cacheClient.incr(key, 1L)).isEqualTo(1L);
        assertThat(cacheClient.incr(key, 5L)).isEqualTo(6L);
        assertThat(cacheClient.getAndSet(key, 9)).isEqualTo(6);
        assertThat(redis.opsForValue().get(rawKey)).isEqualTo("9");
        cacheClient.delete(key);

        // Blank or empty keys give null and false here rather than an exception, unlike the
        // generator below.
        assertThat(cacheClient.get(" ")).isNull();
        assertThat(cacheClient.exists("")).isFalse();
    }

    @Test
    void numbersStepByTheOffsetWithoutThePrefix() {
        String key = "seq" + System.nanoTime();
        // A null offset steps by 1 and 10 steps by 10: a new key gives 1, then 1+10=11, then
        // 11+1=12. TTL -1 means no expiry until the four-argument call sets 60 seconds.
        assertThat(generator.genUniqNumber(key, 0L, null)).isEqualTo(1L);
        assertThat(generator.genUniqNumber(key, 0L, 10L)).isEqualTo(11L);
        assertThat(redis.opsForValue().get(key)).isEqualTo("11");
        assertThat(generator.getTTL(key)).isEqualTo(-1L);
        assertThat(generator.genUniqNumber(key, 0L, null, 60)).isEqualTo(12L);
        assertThat(generator.getTTL(key)).isBetween(1L, 60L);

        assertThatThrownBy(() -> generator.genUniqNumber(" ", 0L, 1L)).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> generator.genUniqNumber("", 0L, 1L, 60)).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> generator.getTTL(null)).isInstanceOf(IllegalArgumentException.class);
    }
}
