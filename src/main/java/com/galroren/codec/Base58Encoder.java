/*
 * Adapts the Base58 helper's byte-array encode and decode to the BinaryEncoder contract.
 */
package com.galroren.codec;

public class Base58Encoder implements BinaryEncoder {

	public byte[] encode(byte[] input) {
		return Base58.encode(input);
	}

	public byte[] decode(byte[] input) {
		return Base58.decode(input);
	}
}
