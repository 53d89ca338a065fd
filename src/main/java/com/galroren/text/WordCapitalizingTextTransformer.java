/*
 * Uppercases each character whose preceding character is neither a letter nor a digit and copies
 * the rest unchanged, so "hello-world 2nd" becomes "Hello-World 2nd", since "n" follows the digit
 * "2".
 */
package com.galroren.text;

/**
 * {@code TextTransformer} implementation that capitalizes the first letter of every word.
 *
 * @see TextTransformer
 */
public class WordCapitalizingTextTransformer implements TextTransformer {

  @Override
  public String transform(final String text) {
    final StringBuilder result = new StringBuilder(text.length());

    // Seeding with a space makes the first character count as a word start.
    char previousChar = ' ';

    for (int i = 0; i < text.length(); ++i) {
      final char currentChar = text.charAt(i);

      if (Character.isLetter(previousChar) || Character.isDigit(previousChar)) {
        result.append(currentChar);
      } else {
        result.append(Character.toUpperCase(currentChar));
      }

      previousChar = currentChar;
    }

    return result.toString();
  }
}
