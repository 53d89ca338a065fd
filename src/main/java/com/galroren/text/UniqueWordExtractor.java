package com.galroren.text;

import java.util.Set;

/**
 * Implementations of this interface must define an approach for retrieving a unique set of interesting words from a string.
 */
public interface UniqueWordExtractor {

  /**
   * Retrieves the unique set of words from a string of text.
   *
   * @param text  The string to search
   *
   * @return      The set of unique words found in the input
   */
  Set<String> getUniqueWords(String text);
}
