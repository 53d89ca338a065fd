/*
 * Creates pooled objects and hooks their destruction, activation and passivation.
 */
package com.galroren.pool;

public interface PoolableObjectFactory<T> {
	
	T createObject();
	
	void destroyObject(T object);
	
	void activateObject(T object);
	
	void passivateObject(T object);
}
