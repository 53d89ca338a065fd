package com.galroren.transform;

/**
 * Turns one object into another; the text transformers are its String to String form.
 *
 * @param <I> The type of the input
 * @param <O> The type of the result
 */
public interface ObjectTransformer<I, O> {

  O transform(I input);
}
