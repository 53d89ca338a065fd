/*
 * Applies a BinaryEncoder to a string's UTF-8 bytes and reads the result back as UTF-8. decode
 * runs the same conversion in reverse.
 */
package com.galroren.codec;

import com.galroren.util.StringUtil;

public class DelegatingStringEncoder implements StringEncoder {
	
	private BinaryEncoder encoder;
	
	
	public String encode(String input) {
		return StringUtil.utf8StringFromBytes(encoder.encode(StringUtil.utf8BytesFromString(input)));
	}
	
	/**
	 * The input is expected to be text that encode produced, such as Base64 characters, which
	 * survive the UTF-8 round trip.
	 */
	public String decode(String input) {
		return StringUtil.utf8StringFromBytes(encoder.decode(StringUtil.utf8BytesFromString(input)));
	}
	
	public void setEncoder(BinaryEncoder encoder) {
		this.encoder = encoder;
	}
}
