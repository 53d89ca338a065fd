/*
 * Gzip-compresses and decompresses whole byte arrays in memory, rethrowing any IOException as a
 * RuntimeException.
 */
package com.galroren.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipUtil {

	private GzipUtil() {
		// blank
	}

	public static byte[] gzip(byte[] data) {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(output);
			gzip.write(data);
			// Closing finishes the stream and writes the gzip trailer; reading output before this
			// would give incomplete data.
			gzip.close();

			return output.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("Error compressing data", e);
		}
	}

	public static byte[] gunzip(byte[] data) {
		try {
			// Input without a gzip header fails here, in the constructor.
			GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
			try {
				return StreamUtil.streamToByteArray(gzip);
			} finally {
				gzip.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Error decompressing data", e);
		}
	}
}
