/*
 * A reversible byte-to-byte transformation, where decode undoes encode.
 */
package com.galroren.codec;

public interface BinaryEncoder {
	
	byte[] encode(byte[] input);

	byte[] decode(byte[] input);
}
