/*
 * Checks that the Gzip string encoders give only Base58 or Base64 characters and decode back to
 * the text, spade symbols included. It also checks that the delegating byte-array encoder
 * round-trips bytes through Base58.
 */
package com.galroren.codec;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class StringEncoderTest {

	@Test
	public void stringEncodersDecodeWhatTheyEncode() {
		String text = "Bid: nil, blind nil, 4 ♠ ♠ ♠ ♠";
		for (StringEncoder encoder : Arrays.asList(new GzipBase58StringEncoder(), new GzipBase64StringEncoder())) {
			String encoded = encoder.encode(text);
			assertTrue(encoded.matches("[A-Za-z0-9+/=]+"));
			assertEquals(text, encoder.decode(encoded));
		}

		DelegatingByteArrayStringEncoder bytes = new DelegatingByteArrayStringEncoder();
		bytes.setEncoder(new Base58Encoder());
		assertArrayEquals(new byte[] {0, 9, -9}, bytes.decode(bytes.encode(new byte[] {0, 9, -9})));
	}
}
