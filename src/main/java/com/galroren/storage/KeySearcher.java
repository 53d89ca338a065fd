package com.galroren.storage;

import java.util.Set;

/**
 * Abstraction allowing for searching for a collection of keys based on a "prefix".
 */
public interface KeySearcher {

  /**
   * Retrieve a set of keys based on the provided "prefix".
   *
   * @param keyPrefix The prefix of the keys to find
   *
   * @return A string set of matching keys
   */
  Set<String> getKeys(String keyPrefix);
}
