/*
 * A string encoder that gzips the UTF-8 bytes, then Base58-encodes them. Decoding reverses both
 * steps in opposite order.
 */
package com.galroren.codec;

import java.util.ArrayList;
import java.util.List;

public class GzipBase58StringEncoder extends DelegatingStringEncoder {
	
	public GzipBase58StringEncoder() {
		List<BinaryEncoder> encoders = new ArrayList<BinaryEncoder>();
		encoders.add(new GzipEncoder());
		encoders.add(new Base58Encoder());
		
		super.setEncoder(new ChainEncoder(encoders));
	}
}
