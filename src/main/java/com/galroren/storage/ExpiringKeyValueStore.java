package com.galroren.storage;

/**
 * Extension of the basic {@code KeyValueStore} interface with additional methods for supporting entry expiration.
 *
 * @param <T> The target class of the stored objects
 *
 * @see     KeyValueStore
 */
public interface ExpiringKeyValueStore<T> extends KeyValueStore<T> {

  /**
   * Stores info at key, keeping it only until the specified time passes.
   *
   * @param key               The key of the entry
   * @param value             The value to store
   * @param lifetimeMillis    The number of milliseconds the value should be retained
   */
  void put(String key, T value, long lifetimeMillis);

  /**
   * Modifies the lifetime of the entry at key.  The store may either update the existing entry's lifetime or re-put the entry with the newly specified lifetime.
   *
   * @param key               The key of the entry
   * @param lifetimeMillis    The number of milliseconds to retain the value
   */
  void setLifetimeMillis(String key, long lifetimeMillis);
}
