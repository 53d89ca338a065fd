package com.galroren.text;

/**
 * {@code TextTransformer} implementation that simply returns the hash code (toString) of the provided string.
 *
 *
 * @see TextTransformer
 */
public class HashCodeTextTransformer implements TextTransformer {

  @Override
  public String transform(String s) {
    // Different strings can share a hash code, so outputs can collide.
    return String.valueOf(s.hashCode());
  }
}
