package com.galroren.util;

import java.util.ArrayList;
import java.util.List;

public final class ByteUtils {

	private ByteUtils() {
		// blank
	}

	/**
	 * XORs data with key, repeating the key over the length of data.
	 */
	public static byte[] xor(byte[] data, byte[] key) {
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			result[i] = (byte) (data[i] ^ key[i % key.length]);
		}

		return result;
	}

	/**
	 * Cuts data into consecutive chunks of the given lengths, in order.
	 */
	public static List<byte[]> splitByteArrayByLengths(byte[] data, int[] lengths) {
		List<byte[]> chunks = new ArrayList<byte[]>(lengths.length);

		int offset = 0;
		for (int length : lengths) {
			byte[] chunk = new byte[length];
			System.arraycopy(data, offset, chunk, 0, length);
			chunks.add(chunk);

			offset += length;
		}

		return chunks;
	}
}
