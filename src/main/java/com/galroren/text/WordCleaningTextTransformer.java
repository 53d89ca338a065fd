package com.galroren.text;

import com.galroren.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code TextTransformer} implementation that lowercases an input sentence, removes any leading/trailing non-letter/digit
 * characters from each of its words, and joins the remaining words with single spaces.
 *
 * @see TextTransformer
 */
public class WordCleaningTextTransformer implements TextTransformer {

  @Override
  public String transform(String text) {
    // Lowercases with the default locale. Leading whitespace makes split yield an empty first
    // token, which the length check drops.
    String[] words = text.toLowerCase().split("\\s+");
    List<String> goodWords = new ArrayList<String>(words.length);

    for (String word : words) {
      // Only edge characters are stripped: "Hello, (World)!" gives "hello world", while inner
      // punctuation stays.
      while ((word.length() > 0) && (!Character.isLetterOrDigit(word.charAt(0)))) {
        word = word.substring(1);
      }

      while ((word.length() > 0) && (!Character.isLetterOrDigit(word.charAt(word.length() - 1)))) {
        word = word.substring(0, word.length() - 1);
      }

      if (word.length() > 0) {
        goodWords.add(word);
      }
    }

    return StringUtil.collectionToDelimitedString(goodWords, " ", "", "");
  }
}
