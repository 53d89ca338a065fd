package com.galroren.text;

/**
 * {@code TextTransformer} implementation that converts any input string into a string of all lowercase characters.
 *
 * @see TextTransformer
 */
public class LowercaseTextTransformer implements TextTransformer {

  @Override
  public String transform(final String text) {
    // Uses the default locale, so results can vary by platform.
    return text.toLowerCase();
  }
}
