/*
 * Checks fixed outputs of the Base64 and Base58 encoders. It also checks that each binary encoder
 * decodes its own output back to the input bytes, including a chain of Gzip, Base58 and Base64.
 */
package com.galroren.codec;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EncoderTest {

	private static final byte[] Data = "Spades, spades and more spades".getBytes(StandardCharsets.UTF_8);

	private static void assertRoundTrip(BinaryEncoder encoder, byte[] data) {
		assertArrayEquals(data, encoder.decode(encoder.encode(data)));
	}

	@Test
	public void binaryEncodersDecodeWhatTheyEncode() {
		// The fixed expected texts pin the exact output, not only the round trip.
		assertEquals("AAEC/w==", new String(new Base64Encoder().encode(new byte[] {0, 1, 2, -1}), StandardCharsets.US_ASCII));
		assertEquals("5Q", new String(new Base58Encoder().encode(new byte[] {(byte) 255}), StandardCharsets.US_ASCII));

		List<BinaryEncoder> encoders = Arrays.<BinaryEncoder>asList(new Base64Encoder(), new Base58Encoder(), new GzipEncoder(),
				new ChainEncoder(Arrays.<BinaryEncoder>asList(new GzipEncoder(), new Base58Encoder(), new Base64Encoder())));
		for (BinaryEncoder encoder : encoders) {
			assertRoundTrip(encoder, Data);
		}
	}

	@Test
	public void base58KeepsLeadingZeroBytes() {
		// Each zero byte keeps a character of its own, so two zero bytes encode as two characters.
		// Zeros around other bytes, and an empty array, must round-trip too.
		assertEquals("11", new String(Base58.encode(new byte[2]), StandardCharsets.US_ASCII));
		assertRoundTrip(new Base58Encoder(), new byte[] {0, 0, 7, 0});
		assertRoundTrip(new Base58Encoder(), new byte[0]);
	}
}
