/*
 * Implements CacheClient over a Spring RedisTemplate, and every method first maps the caller's key
 * through genRedisKeyPrefix. Plain reads and writes go through the template's value operations and
 * its configured serializers. incr, getAndSet and setExpireTime instead work on the raw connection
 * and encode keys and values with the string serializer. Only get, delete, exists and the
 * four-argument set skip blank keys.
 */
package com.syrizo.common.cache.redis;

import com.syrizo.common.cache.CacheClient;
import com.syrizo.common.utils.PropertiesReader;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Service;

/**
 * Registered as "cacheClient". Callers pass bare keys, and each method adds the prefix itself.
 */
@Service("cacheClient")
public class RedisClientImpl implements CacheClient{
	
	/**
	 * Injected by the container. Every method here depends on it, so nothing works until it is
	 * set.
	 */
	@Resource
	private RedisTemplate<String, Object> redisTemplate;
	
	public RedisTemplate<String, Object> getRedisTemplate() {
		return redisTemplate;
	}

	/**
	 * Replaces the template for all later calls on this bean.
	 */
	public void setredisTemplate(RedisTemplate<String, Object> redisTemplate) {
		this.redisTemplate = redisTemplate;
	}

	/**
	 * Not part of CacheClient. Unlike the interface overload, the caller chooses the time unit.
	 */
	public void set(String key, Object value, long timeout, TimeUnit unit) {
		// Blank keys skip Redis here. get returns null and exists returns false for them.
		if (StringUtils.isBlank(key)) {
			return;
		}
        ValueOperations<String,Object> valueops = redisTemplate.opsForValue();
        valueops.set(genRedisKeyPrefix(key), value, timeout, unit);
	}

	@Override
	public Object get(String key) {
		if (StringUtils.isBlank(key)) {
			return null;
		}
		ValueOperations<String,Object> valueops = redisTemplate.opsForValue();
		return valueops.get(genRedisKeyPrefix(key));
	}

	@Override
	public void delete(String key) {
		if (StringUtils.isBlank(key)) {
			return;
		}
		redisTemplate.delete(genRedisKeyPrefix(key));
	}

	@Override
	public Boolean exists(String key) {
		if (StringUtils.isBlank(key)) {
			return false;
		}
		return redisTemplate.hasKey(genRedisKeyPrefix(key));
	}

	@Override
	public boolean setIfAbsent(String key, Object value, long timeout) {
        ValueOperations<String,Object> valueops = redisTemplate.opsForValue();
        key = genRedisKeyPrefix(key);
        // One SET NX EX: the timeout is applied only when this call stored the value, so an
        // existing key keeps its own expiry.
        return valueops.setIfAbsent(key, value, timeout, TimeUnit.SECONDS);
	}

	/**
	 * The timeout is in seconds, so 60 means the key expires one minute after this write.
	 */
	@Override
	public void set(String key, Object value, long timeout) {
        ValueOperations<String,Object> valueops = redisTemplate.opsForValue();
        valueops.set(genRedisKeyPrefix(key), value,timeout,TimeUnit.SECONDS);
	}
	/**
	 * No expiry is set, so the key stays until delete, evict or a timed set replaces it.
	 */
	@Override
	public void set(String key, Object value) {
        ValueOperations<String,Object> valueops = redisTemplate.opsForValue();
        valueops.set(genRedisKeyPrefix(key), value);
	}

	@Override
	public Long incr(final String key, final Long offset) {
		// The string serializer encodes the prefixed key, so INCRBY addresses the same bytes the
		// string operations use.
		RedisSerializer<String> serializer = redisTemplate.getStringSerializer();
		// A null offset counts as 1. For example, a stored 5 becomes 6. A missing key starts from
		// 0 in Redis, so offset 3 on a new key returns 3.
		long val = redisTemplate.execute(new RedisCallback<Long>() {
			@Override
			public Long doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyArr = serializer.serialize(genRedisKeyPrefix(key));
				Object value = connection.incrBy(keyArr, offset == null ? 1 : offset);
				return Long.parseLong(value.toString());
			}
		});
		return val;
	}

	@Override
	public Integer getAndSet(final String key, final int val) {
		RedisSerializer<String> serializer = redisTemplate.getStringSerializer();
		// GETSET stores val as decimal text and returns the previous text, or null if the key was
		// absent. For example, with "7" stored and val 9, this returns 7 and the key then holds
		// "9".
		String oldVal = redisTemplate.execute(new RedisCallback<String>() {
			@Override
			public String doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyArr = serializer.serialize(genRedisKeyPrefix(key));
				byte[] valArr = serializer.serialize(val + "");
				byte[] retVal = connection.getSet(keyArr, valArr);
				return serializer.deserialize(retVal);
			}
		});
		return oldVal == null ? null : Integer.valueOf(oldVal);
	}

	@Override
	public void evict(String key) {
		// Same effect as delete, but a blank key is still prefixed and sent.
		redisTemplate.delete(genRedisKeyPrefix(key));

	}
	
	/**
	 * The prefix is read on every call. For example, prefix "app:" and key "u1" give "app:u1".
	 */
	String genRedisKeyPrefix(String dataKey) {
		String prefixKey = PropertiesReader.getValue("redis", "redis.key.prefix");
		return prefixKey + dataKey;
	}

	@Override
	public boolean setExpireTime(final String key, long expireTime) {
		RedisSerializer<String> serializer = redisTemplate.getStringSerializer();
		String redisKey = genRedisKeyPrefix(key);
		// The connection is taken straight from the factory instead of through execute, so the
		// finally block must close it. EXPIREAT returns false when the key does not exist.
		RedisConnection connection = redisTemplate.getConnectionFactory().getConnection();
		try {
			return connection.expireAt(serializer.serialize(redisKey), expireTime);
		} finally {
			connection.close();
		}
	}
}
