package com.galroren.text;

import com.galroren.transform.ObjectTransformer;

/**
 * Convenience interface for defining implementations of the {@code ObjectTransformer} interface that simply transform
 * one string into another.  This interface provides no functionality and no formal expectations of it's implementations
 * (implicitly extending {@code ObjectTransformer} is all it does).  It is included for readability, clarity, and
 * common terminology.
 *
 *
 * @see ObjectTransformer
 * @see TextTransformer#transform(String)
 */
public interface TextTransformer extends ObjectTransformer<String, String> {
}
