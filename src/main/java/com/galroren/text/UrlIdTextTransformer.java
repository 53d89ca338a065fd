package com.galroren.text;

import java.util.Locale;

/**
 * {@code TextTransformer} implementation that converts any input text to it's most URL-safe version.  It does this by
 * removing leading/trailing whitespace, lowercasing, replacing non-alphanumeric characters with hyphens, and removing
 * leading and trailing hyphens.
 *
 * @see TextTransformer
 */
public class UrlIdTextTransformer implements TextTransformer {

  @Override
  public String transform(String text) {
    text = text.toLowerCase(Locale.US);
    text = text.trim();
    // \W+ turns each run of characters outside [a-zA-Z0-9_] into one hyphen, so at most one hyphen
    // needs trimming per end: "Hello, World!" gives "hello-world".
    text = text.replaceAll("\\W+", "-");

    if (text.startsWith("-")) {
      text = text.substring(1);
    }

    if (text.endsWith("-")) {
      text = text.substring(0, text.length() - 1);
    }

    return text;
  }
}
