/*
 * A reversible string-to-string transformation, where decode undoes encode.
 */
package com.galroren.codec;

public interface StringEncoder {
	
	String encode(String input);
	
	String decode(String input);
}
