package com.galroren.text;

/**
 * {@code TextTransformer} implementation that transforms strings by first trimming leading/trailing whitespace and then
 * removing leading/trailing double quotes.
 *
 * @see TextTransformer
 */
public class WhitespaceQuoteRemover implements TextTransformer {

  @Override
  public String transform(final String text) {
    String result = text.trim();

    // Strips quotes and spaces from both ends until neither end has one, so "\" a \"" gives "a".
    // Tabs inside quotes remain.
    while (result.startsWith("\"") || result.endsWith("\"") || result.startsWith(" ") || result.endsWith(" ")) {
      if (result.endsWith("\"") || result.endsWith(" ")) {
        result = result.substring(0, result.length() - 1);
      }

      if (result.startsWith("\"") || result.startsWith(" ")) {
        result = result.substring(1);
      }
    }

    return result;
  }
}
