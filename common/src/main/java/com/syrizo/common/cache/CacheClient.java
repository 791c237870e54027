/*
 * Declares a key-value cache contract: timed and untimed writes, reads, delete and evict,
 * existence checks, set-if-absent, increments, get-and-set, and setting an absolute expiry time.
 */
package com.syrizo.common.cache;

public interface CacheClient{
	
	public void set(String key, Object value, long timeout);
	public Object get(String key);
	public void delete(String key);
	public Boolean exists(String key);
	public boolean setIfAbsent(String key, Object value, long timeout);
    public void set(String key, Object value);
    Long incr(String key, Long offset);
    Integer getAndSet(String key, int val);
	public void evict(String key);

	/**
	 * 设置过期时间
	 * @param key
	 * @param expireTime 过期时间，是一个時間戳such as 1541586469
	 */
	boolean setExpireTime(String key, long expireTime);

}
