/*
 * Builds the two Redis templates over whatever RedisConnectionFactory the context supplies, so
 * connection settings belong to that factory bean, not to this class.
 */
package com.syrizo.common.cache.redis;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;

/**
 * The templates RedisClientImpl and RedisUniqNumberGeneratorImpl take, on the host's connection
 * factory. redisTemplate writes its keys with the string serializer.
 */
@Configuration
public class RedisConfig {

    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory connectionFactory) {
        RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(connectionFactory);
        // Only keys get the string serializer; values keep RedisTemplate's default JDK
        // serialization, so values written through this template are not plain strings in Redis.
        redisTemplate.setKeySerializer(RedisSerializer.string());
        return redisTemplate;
    }

    @Bean
    public StringRedisTemplate stringRedisTemplate(RedisConnectionFactory connectionFactory) {
        return new StringRedisTemplate(connectionFactory);
    }
}
