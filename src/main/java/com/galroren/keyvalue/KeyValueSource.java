/*
 * Lookup contract that returns a value of type T for a string key.
 */
package com.galroren.keyvalue;

public interface KeyValueSource<T> {
	
	T get(String key);
}
