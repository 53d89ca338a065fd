package com.galroren.text;

import java.util.Map;

/**
 * {@code TextTransformer} implementation that iterates a predefined list of from/to string mappings, substituting all
 * instances of the from strings with their corresponding to strings in the map's iteration order.
 *
 * @see TextTransformer
 */
public class StringReplacingTextTransformer implements TextTransformer {

  /**
   * The from/to string mappings.
   */
  private Map<String, String> stringsToReplace;

  @Override
  public String transform(String str) {
    // Keys are matched literally, not as regular expressions. Entries apply in the map's iteration
    // order, each to the previous result: with a to b before b to c, "a" becomes "c".
    for (Map.Entry<String, String> e : stringsToReplace.entrySet()) {
      str = str.replace(e.getKey(), e.getValue());
    }

    return str;
  }

  /**
   * Retrieves a string containing the mapping of all strings to be replaced, in the form
   * "{fromString1=toString1, fromString2=toString2}".
   *
   * @return  The string form of the replacement mapping
   * @see Map#toString()
   */
  public String viewStringsToReplace() {
    return stringsToReplace.toString();
  }

  /**
   * Sets a mapping of from strings to their to substitute strings for producing the transformed output string.
   *
   * @param stringsToReplace  The mapping of from strings to their to substitutes
   */
  public void setStringsToReplace(Map<String, String> stringsToReplace) {
    // Kept by reference; map changes apply on the next transform.
    this.stringsToReplace = stringsToReplace;
  }
}
