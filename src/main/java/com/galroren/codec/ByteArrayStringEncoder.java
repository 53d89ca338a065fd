/*
 * Converts binary data to a string form and back again.
 */
package com.galroren.codec;

public interface ByteArrayStringEncoder {

	String encode(byte[] input);

	byte[] decode(String input);
}
