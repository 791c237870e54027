/*
 * Abstract base for key-based locking; subclasses implement lock and unlock.
 */
package com.syrizo.common.cache;

public abstract class Lock {

	abstract public void lock(String key,String value,int expireseconds, long keepup, long keepnumber);

	abstract public void unlock(String key);
}
