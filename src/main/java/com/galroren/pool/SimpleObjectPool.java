/*
 * Minimal pool contract: borrow, return or remove one object, or clear all.
 */
package com.galroren.pool;

public interface SimpleObjectPool<T> {
	
	T borrowObject();
	
	void returnObject(T object);
	
	void removeObject(T object);
	
	void clear();
}
