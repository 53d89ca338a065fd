package com.galroren.text;

import com.galroren.util.StringUtil;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * {@code UniqueWordExtractor} implementation that cleans the text with a {@code WordCleaningTextTransformer} (lowercased,
 * leading/trailing punctuation removed from each word) and keeps each resulting word once, in order of first appearance.
 *
 * @see WordCleaningTextTransformer
 */
public class WordCleaningUniqueWordExtractor implements UniqueWordExtractor {

  private final TextTransformer wordCleaner = new WordCleaningTextTransformer();

  @Override
  public Set<String> getUniqueWords(final String text) {
    return new LinkedHashSet<String>(StringUtil.split(wordCleaner.transform(text), " "));
  }
}
