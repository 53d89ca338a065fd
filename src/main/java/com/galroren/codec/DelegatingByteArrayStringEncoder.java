/*
 * Turns bytes into a string by running the configured BinaryEncoder and reading its output as
 * UTF-8, then reverses this.
 */
package com.galroren.codec;

import com.galroren.util.StringUtil;

public class DelegatingByteArrayStringEncoder implements ByteArrayStringEncoder {
	
	/**
	 * There is no default, so setEncoder must be called before encode or decode.
	 */
	private BinaryEncoder encoder;
	
	
	public String encode(byte[] input) {
		return StringUtil.utf8StringFromBytes(encoder.encode(input));
	}

	public byte[] decode(String input) {
		return encoder.decode(StringUtil.utf8BytesFromString(input));
	}
	
	public void setEncoder(BinaryEncoder encoder) {
		this.encoder = encoder;
	}
}
