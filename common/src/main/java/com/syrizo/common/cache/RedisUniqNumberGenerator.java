package com.syrizo.common.cache;

/**
 * Adds a key lifetime to number generation, and getTTL reads the time remaining.
 */
public interface RedisUniqNumberGenerator extends UniqNumberGenerator {

    /**
     * 获取 redis key 失效剩余时长
     * @param redisKey
     */
    long getTTL(String redisKey);

    /**
     * 获取唯一数，并设置 key 的失效时间
     * @param key
     * @param initValue
     * @param offset
     * @param expireTime 失效时间
     */
    Long genUniqNumber(String key, Long initValue, Long offset, long expireTime);

}
