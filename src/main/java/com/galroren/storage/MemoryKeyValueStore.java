package com.galroren.storage;

import com.galroren.cache.ObjectCache;
import com.galroren.util.CollectionUtil;
import com.galroren.util.Predicate;
import com.galroren.util.SystemTimeSource;
import com.galroren.util.TimeSource;
import com.galroren.util.TimeSourceAware;
import com.galroren.util.Tuple;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory K-V store.  This is a very basic representation of a storage system, but it is also very fast since the data
 * is only retained in-memory.
 *
 * This store is thread-safe, but offers no consistency between methods (see {@code ConcurrentHashMap}).
 *
 * Note: This store is for basic purposes.  It will retain all data indefinitely until told otherwise, so it may consume
 * a large amount of memory.
 *
 * @param <T> The type of data stored and retrieved
 *
 * @see ExpiringKeyValueStore
 * @see KeySearcher
 * @see ConcurrentHashMap
 */
public class MemoryKeyValueStore<T> implements ExpiringKeyValueStore<T>, KeySearcher, ObjectCache<T>, TimeSourceAware {

  /**
   * The in-memory store of data.  The wrapping Tuple is used so that values can be stored with expiration times.
   */
  private Map<String, Tuple<T, Long>> store;

  /**
   * The clock that expiry times are set and checked against.
   */
  private TimeSource timeSource;

  /**
   * Constructor.
   */
  public MemoryKeyValueStore() {
    store = new ConcurrentHashMap<String, Tuple<T, Long>>();
    timeSource = new SystemTimeSource();
  }

  @Override
  public Set<String> getKeys(final String keyPrefix) {
    return CollectionUtil.filterSet(store.keySet(), new Predicate<String>() {

      @Override
      public boolean apply(String key) {
        return key.startsWith(keyPrefix);
      }
    });
  }

  /**
   * Expiry is stored as an absolute time, now plus lifetime. A lifetime near Long.MAX_VALUE
   * overflows to a negative expiry, so the entry reads as expired at once.
   */
  @Override
  public void put(String key, T value, long lifetime) {
    store.put(key, new Tuple<T, Long>(value, timeSource.getCurrentTime() + lifetime));
  }

  /**
   * 31556926080000 ms is 1000 years of 31556926.08 seconds each.
   */
  @Override
  public void put(String key, T value) {
    // roughly 1000 years
    put(key, value, 31556926080000L);
  }

  @Override
  public T get(String key) {
    Tuple<T, Long> tuple = store.get(key);

    if (tuple == null) {
      return null;
    }

    // Strictly greater, so an entry is still returned during its expiry millisecond. Expired
    // entries stay in the map until removed or cleared, so getSize and getKeys count them.
    if (timeSource.getCurrentTime() > tuple.getItem2()) {
      return null;
    }

    return tuple.getItem1();
  }

  @Override
  public void remove(String key) {
    store.remove(key);
  }

  /**
   * A missing or expired key is re-put holding a null value, which get returns as null.
   */
  @Override
  public void setLifetimeMillis(String key, long lifetimeMillis) {
    put(key, get(key), lifetimeMillis);
  }

  /**
   * Clears all data.
   */
  public void clear() {
    store.clear();
  }

  /**
   * Retrieves the current number of entries stored.
   *
   * @return  The number of stored entries
   */
  public int getSize() {
    return store.size();
  }

  /**
   * Retrieves the keys of all of the stored entries.  This set is backed by the store, so it reflects the keys contained
   * by the store.
   *
   * @return  The keys of the store entries
   */
  public Set<String> getKeys() {
    return store.keySet();
  }

  @Override
  public void setTimeSource(TimeSource timeSource) {
    this.timeSource = timeSource;
  }
}
