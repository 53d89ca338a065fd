package com.galroren.text;

import com.galroren.util.StringUtil;

/**
 * Simple {@code TextTransformer} implementation that inserts an optional prefix and/or suffix on all transformed strings.
 * If either the prefix or suffix is null or empty, it does not appear in the transformed string (e.g. "hello.jpg" would
 * become "myprefix_hello.jpg" since the suffix is empty/null).
 *
 *
 * @see TextTransformer
 */
public class PrefixSuffixTextTransformer implements TextTransformer {

  /**
   * The prefix to apply to all input strings.
   *
   * @see #setPrefix(String)
   */
  private String prefix;

  /**
   * The suffix to apply to all input strings.
   *
   * @see #setSuffix(String)
   */
  private String suffix;

  /**
   * Cached value storing whether or not {@code prefix} has text.
   */
  private boolean hasPrefix = false;

  /**
   * Cached value storing whether or not {@code suffix} has text.
   */
  private boolean hasSuffix = false;

  /**
   * Only the cached flags are checked here, never prefix or suffix themselves. A null text appends
   * "null".
   */
  @Override
  public String transform(final String text) {
    // 50 is only the initial capacity; the builder grows for longer output.
    final StringBuilder result = new StringBuilder(50);

    if (hasPrefix) {
      result.append(prefix);
    }

    result.append(text);

    if (hasSuffix) {
      result.append(suffix);
    }

    return result.toString();
  }

  /**
   * Provides the prefix to be inserted in front of all transformed strings.  If prefix is null or empty, it will not be used.
   *
   * @param prefix  The prefix
   */
  public void setPrefix(final String prefix) {
    // The flag must change with the field, since transform reads only the flag to decide whether
    // to append.
    this.prefix = prefix;
    hasPrefix = StringUtil.hasText(prefix);
  }

  /**
   * Provides the suffix to be inserted after of all transformed strings.  If suffix is null or empty, it will not be used.
   *
   * @param suffix  The suffix
   */
  public void setSuffix(final String suffix) {
    // Same rule as setPrefix: hasSuffix must track suffix.
    this.suffix = suffix;
    hasSuffix = StringUtil.hasText(suffix);
  }
}
