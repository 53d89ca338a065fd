/*
 * Base64 encoding and decoding of byte arrays through Apache Commons Codec, producing ASCII bytes
 * without line chunking.
 */
package com.galroren.codec;

import org.apache.commons.codec.binary.Base64;

public class Base64Encoder implements BinaryEncoder {

	public byte[] encode(byte[] data) {
		return Base64.encodeBase64(data);
	}

	public byte[] decode(byte[] data) {
		return Base64.decodeBase64(data);
	}
}
