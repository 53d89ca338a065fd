package com.galroren.storage;

import com.galroren.keyvalue.KeyValueSource;

/**
 * Abstraction of storage behavior.  This is analagous to the {@code KeyValueSource} interface with added support for
 * storing objects by a "key" identifier and removing said objects.
 *
 * @param <T> The type of objects to store
 *
 * @see     KeyValueSource
 */
public interface KeyValueStore<T> extends KeyValueSource<T> {

  /**
   * Stores info at key.
   *
   * @param key   The key of the entry
   * @param value The value to store
   */
  void put(String key, T value);

  /**
   * Removes any entry stored at key.
   *
   * @param key   The key of the entry
   */
  void remove(String key);
}
