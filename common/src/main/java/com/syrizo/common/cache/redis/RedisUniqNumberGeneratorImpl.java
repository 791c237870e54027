/*
 * Produces per-key counters in Redis with INCRBY. Each call adds offset, or 1 when it is null, to
 * the stored integer and returns the new value. Redis treats a missing key as 0, so initValue is
 * only logged, never applied. The four-argument form also sets an expiry after incrementing, and
 * getTTL reads the remaining lifetime. Both open a raw connection from the template's factory and
 * close it in finally. Every method rejects a blank key with IllegalArgumentException through
 * Preconditions.
 */
package com.syrizo.common.cache.redis;

import com.google.common.base.Preconditions;
import com.syrizo.common.cache.RedisUniqNumberGenerator;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Service;

@Service
public class RedisUniqNumberGeneratorImpl implements RedisUniqNumberGenerator {

    private static final Logger log = LoggerFactory.getLogger(RedisUniqNumberGeneratorImpl.class);
    private static final long DEFAULT_OFFSET = 1;

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @Override
    public Long genUniqNumber(String key, Long initValue, Long offset) {
        Preconditions.checkArgument(StringUtils.isNotBlank(key), "redis key can't be null");

        long start = System.currentTimeMillis();
        // Example: on an absent key with a null offset the first call returns 1 and the next
        // returns 2; an offset of 5 after that returns 7.
        Long uniqNumber = redisTemplate.opsForValue().increment(key, offset == null ? DEFAULT_OFFSET : offset);
        long end = System.currentTimeMillis();
        log.info("getUniqNumber.key:{}, initValue:{}, offset:{}, uniqNumber:{}, cost:{} ms", key, initValue, offset, uniqNumber, end - start);

        return uniqNumber;
    }

    @Override
    public long getTTL(String key) {
        Preconditions.checkArgument(StringUtils.isNotBlank(key), "redis key can't be null");
        long start = System.currentTimeMillis();

        // The key is serialized to bytes because the raw connection API takes byte arrays.
        RedisSerializer<String> serializer = redisTemplate.getStringSerializer();
        RedisConnection connection = redisTemplate.getConnectionFactory().getConnection();

        try {
            // Redis reports seconds, with -1 for a key without expiry and -2 for a missing key.
            long ttl = connection.ttl(serializer.serialize(key));
            long end = System.currentTimeMillis();
            log.info("getTTL.key:{}, ttl:{}, cost:{} ms", key, ttl, end - start);

            return ttl;
        } finally {
            // The connection comes straight from the factory rather than through the template, so
            // it must be closed here.
            connection.close();
        }
    }

    @Override
    public Long genUniqNumber(String key, Long initValue, Long offset, long expireTime) {
        Preconditions.checkArgument(StringUtils.isNotBlank(key), "redis key can't be null");
        RedisSerializer<String> serializer = redisTemplate.getStringSerializer();
        RedisConnectionFactory connectionFactory = redisTemplate.getConnectionFactory();
        // requireNonNull throws NullPointerException if the template has no connection factory.
        RedisConnection connection = Objects.requireNonNull(connectionFactory).getConnection();
        byte[] redisKey = serializer.serialize(key);
        try {
            Long uniqNumber = connection.incrBy(Objects.requireNonNull(redisKey), offset == null ? DEFAULT_OFFSET : offset);
            // EXPIRE runs after every increment, so each call resets the lifetime to expireTime
            // seconds from now; for example, 60 keeps the key for a minute after its last use.
            Boolean isSucc = connection.expire(redisKey, expireTime);
            log.info("getUniqNumber.key:{}, initValue:{}, offset:{}, expireAt:{}, uniqNumber:{}, isSucc:{}", key, initValue, offset, expireTime, uniqNumber, isSucc);
            return uniqNumber;
        } finally {
            connection.close();
        }
    }
}
