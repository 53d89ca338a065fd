/*
 * A key-value store that can also be emptied, report its entry count and take a per-entry
 * expiration.
 */
package com.galroren.cache;

import com.galroren.storage.KeyValueStore;

public interface ObjectCache<T> extends KeyValueStore<T> {
	
	void clear();
	
	void put(String key, T value, long expiration);
	
	int getSize();
}
