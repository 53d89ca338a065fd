package com.galroren.text;

import com.galroren.transform.ObjectTransformer;

import java.util.Map;

/**
 * Simple implementation of {@code ObjectTransformer} that substitutes characters according to a from/to character mapping
 * provided externally.
 */
public class CharacterTranslatingTextTransformer implements ObjectTransformer<String, String> {

  /**
   * The from/to character mapping, applied to each arbitrary string passed to be transformed.
   */
  private Map<Character, Character> translationMap;

  /**
   * Translation is per char, so each half of a surrogate pair is looked up separately. Characters
   * absent from the map pass through unchanged.
   */
  @Override
  public String transform(String text) {
    // The map must be set first; for non-empty text with no map, containsKey throws
    // NullPointerException.
    final StringBuilder sb = new StringBuilder(text.length());
    final char[] chars = text.toCharArray();

    for (int i = 0; i < chars.length; ++i) {
      if (translationMap.containsKey(chars[i])) {
        sb.append(translationMap.get(chars[i]));
      } else {
        sb.append(chars[i]);
      }
    }

    return sb.toString();
  }

  /**
   * Sets the character substitution map.
   *
   * @param translationMap The character mapping to use
   */
  public void setTranslationMap(Map<Character, Character> translationMap) {
    this.translationMap = translationMap;
  }
}
