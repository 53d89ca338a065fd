package com.galroren.text;

import java.util.List;

/**
 * A composite implementation of TextTransformer.  This implementation delegates its work to a collection of other
 * {@code TextTransformer}s contained in its internal ordered list of transformers.
 *
 * Each transformer in the list receives the output of the previous one, so the transformers are chained in order.
 *
 * @see TextTransformer
 */
public class DelegatingTextTransformer implements TextTransformer {

  /**
   * The list of delegated text transformers.
   */
  private List<TextTransformer> textTransformers;

  @Override
  public String transform(String text) {
    String result = text;

    // Order matters: each transformer receives the previous one's output. An empty list returns
    // the input unchanged.
    for (TextTransformer t : textTransformers) {
      result = t.transform(result);
    }

    return result;
  }

  /**
   * Sets the list of delegate transformers.
   *
   * @param textTransformers The transformer delegates
   */
  public void setTextTransformers(List<TextTransformer> textTransformers) {
    // Kept by reference, so later changes to the list alter the chain.
    this.textTransformers = textTransformers;
  }
}
