package com.galroren.codec;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Base58 over the alphabet without 0, O, I and l. Each leading zero byte becomes a leading '1'.
 * Both directions work on the ASCII bytes of the text form.
 */
public final class Base58 {

	private static final String Alphabet = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

	private static final BigInteger Radix = BigInteger.valueOf(58);

	private Base58() {
		// blank
	}

	public static byte[] encode(byte[] input) {
		StringBuilder sb = new StringBuilder();

		BigInteger value = new BigInteger(1, input);
		while (value.signum() > 0) {
			BigInteger[] qr = value.divideAndRemainder(Radix);
			sb.append(Alphabet.charAt(qr[1].intValue()));
			value = qr[0];
		}

		for (int i = 0; i < input.length && input[i] == 0; i++) {
			sb.append(Alphabet.charAt(0));
		}

		return sb.reverse().toString().getBytes(StandardCharsets.US_ASCII);
	}

	public static byte[] decode(byte[] input) {
		BigInteger value = BigInteger.ZERO;
		int leadingZeroes = 0;

		for (int i = 0; i < input.length; i++) {
			int digit = Alphabet.indexOf((char) input[i]);
			if (digit < 0) {
				throw new IllegalArgumentException("Not a Base58 character: " + (char) input[i]);
			}

			if (digit == 0 && value.signum() == 0) {
				leadingZeroes++;
			}

			value = value.multiply(Radix).add(BigInteger.valueOf(digit));
		}

		byte[] magnitude = value.signum() == 0 ? new byte[0] : value.toByteArray();
		// toByteArray may add a sign byte in front
		int start = (magnitude.length > 1 && magnitude[0] == 0) ? 1 : 0;

		byte[] result = new byte[leadingZeroes + magnitude.length - start];
		System.arraycopy(magnitude, start, result, leadingZeroes, magnitude.length - start);

		return result;
	}
}
