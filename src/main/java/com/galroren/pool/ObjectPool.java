/*
 * Pool contract covering borrowing, returning, invalidation, lifecycle, and idle, active and total
 * counts, with a pluggable object factory.
 */
package com.galroren.pool;

public interface ObjectPool<T> {
	
	void addObject();
	
	T borrowObject();
	
	void returnObject(T object);
	
	void clear();
	
	void close();
	
	void setFactory(PoolableObjectFactory<T> factory);
	
	void invalidateObject(T object);
	
	int getNumIdle();
	
	int getNumActive();
	
	int getPoolSize();
}
