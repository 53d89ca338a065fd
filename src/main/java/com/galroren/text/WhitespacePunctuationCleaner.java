package com.galroren.text;

/**
 * {@code TextTransformer} implementation that removes any leading/trailing whitespace and any trailing punctuation marks.
 * Punctuation marks that are covered by this class include periods, question marks, and exclamation points.
 *
 * @see TextTransformer
 */
public class WhitespacePunctuationCleaner implements TextTransformer {

  @Override
  public String transform(String text) {
    text = text.trim();

    // Repeats until no mark ends the text, so "Why?!." becomes "Why". Whitespace between marks
    // stops it, since trimming happens only once.
    while ((text.endsWith("?")) || text.endsWith(".") || text.endsWith("!")) {
      if (text.endsWith(".")) {
        text = text.substring(0, text.length() - 1);
      }

      if (text.endsWith("?")) {
        text = text.substring(0, text.length() - 1);
      }

      if (text.endsWith("!")) {
        text = text.substring(0, text.length() - "!".length());
      }
    }

    return text;
  }
}
