/*
 * Reads an InputStream to its end through Commons IO, either as text in a named charset or as raw
 * bytes. Any IOException is rethrown as an unchecked RuntimeException with the original as its
 * cause.
 */
package com.galroren.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public final class StreamUtil {
	
	private StreamUtil() {
		// blank
	}

	public static String convertStreamToString(InputStream stream, String encoding) {
		try {
			return IOUtils.toString(stream, encoding);
		} catch (IOException e) {
			throw new RuntimeException("Error converting stream to string", e);
		}
	}
	
	public static String convertStreamToUtf8String(InputStream stream) {
		// The charset is fixed to UTF-8 by name.
		return convertStreamToString(stream, "UTF-8");
	}
	
	public static byte[] streamToByteArray(InputStream stream) {
		try {
			return IOUtils.toByteArray(stream);
		} catch (IOException e) {
			throw new RuntimeException("Error converting stream to string", e);
		}
	}
}
