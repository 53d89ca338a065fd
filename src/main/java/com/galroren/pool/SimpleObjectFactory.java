/*
 * Single-method factory that supplies the new objects ManagedObjectPool pools.
 */
package com.galroren.pool;

public interface SimpleObjectFactory<T> {
	
	T createObject();
}
