/*
 * Composes several BinaryEncoders into one, each feeding its output to the next.
 */
package com.galroren.codec;

import java.util.List;

public class ChainEncoder implements BinaryEncoder {

	private List<BinaryEncoder> encoders;
	
	
	public ChainEncoder(List<BinaryEncoder> encoders) {
		this.encoders = encoders;
	}
	
	public byte[] encode(byte[] data) {
		for (int i = 0; i < this.encoders.size(); i++) {
			BinaryEncoder encoder = this.encoders.get(i);
			data = encoder.encode(data);
		}
		
		return data;
	}

	public byte[] decode(byte[] data) {
		// Decoding walks the list backwards, so the last encoding applied is undone first. For
		// [gzip, base64], base64 is decoded before gunzip.
		for (int i = this.encoders.size() - 1; i >= 0; i--) {
			BinaryEncoder encoder = this.encoders.get(i);
			data = encoder.decode(data);
		}
		
		return data;
	}
}
