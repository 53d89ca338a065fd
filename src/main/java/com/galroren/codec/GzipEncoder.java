/*
 * Gzip compression as a BinaryEncoder, with decode inflating what encode compressed.
 */
package com.galroren.codec;

import com.galroren.util.GzipUtil;

public class GzipEncoder implements BinaryEncoder {

	public byte[] encode(byte[] input) {
		return GzipUtil.gzip(input);
	}

	public byte[] decode(byte[] input) {
		return GzipUtil.gunzip(input);
	}
}
