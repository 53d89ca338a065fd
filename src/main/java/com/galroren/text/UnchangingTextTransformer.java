package com.galroren.text;

/**
 * The most basic {@code TextTransformer} that does no transformations on input text.  This may be useful where a stub
 * implementation is required or where a placeholder is needed for flexibility.
 *
 * @see TextTransformer
 */
public class UnchangingTextTransformer implements TextTransformer {

  @Override
  public String transform(final String text) {
    // Returns the same instance, so null input comes back as null.
    return text;
  }
}
