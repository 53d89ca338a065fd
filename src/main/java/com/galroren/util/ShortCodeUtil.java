/*
 * Turns a long, or a string's hashCode, into a short code by writing it in base 31, least
 * significant digit first, over a scrambled 31-character alphabet. Each digit after the first is
 * shifted by its position before lookup, wrapping past the end of the table. Conversion stops at
 * requestedLength, and useAllLetters pads shorter codes to full length.
 */
package com.galroren.util;

public final class ShortCodeUtil {
	
	private static final char[] characterMap = new char[] { '3', '6', 'k' ,'c', 'd', '1', 'j', 'w', 'm', '9', 'b', '0', 'n', 'v', 'h', '5', 's', 'z', '7', 'g', '2', 'r', 'q', '8', 'f', 'l', 'x', 'y', 'p', '4', 't' };
	
	private ShortCodeUtil() {
		// blank
	}
	
	public static String createShortCode(long value, int requestedLength, boolean useAllLetters) {
		// A requested length of 0 means the default length of 8.
		if (requestedLength == 0) {
			requestedLength = 8;
		}
		
		Long l = value;
		// Negative inputs are lifted by Long.MAX_VALUE into the non-negative range, so -1 becomes
		// Long.MAX_VALUE - 1.
		if (l < 0) {
			l = l + Long.MAX_VALUE;
		}
		
		Long remainder = Math.floorMod(l, (long) characterMap.length);
		StringBuilder shortCodeBuilder = new StringBuilder(requestedLength);
		shortCodeBuilder.append(characterMap[remainder.intValue()]);
		Long current = (l - remainder) / characterMap.length;
		
		int increment = 1;
		// Example: 100 gives remainder 7 for the first character, then current 3, which is looked
		// up at index 3 + 1 = 4. Digits beyond requestedLength are dropped, so distinct values can
		// share a code.
		while ((current > 0) && (shortCodeBuilder.length() < requestedLength)) {
			remainder = current % characterMap.length;
			
			int index = remainder.intValue() + increment;
			
			if (index > characterMap.length - 1) {
				index = index - characterMap.length;
			}
			
			shortCodeBuilder.append(characterMap[index]);
			current = (current - remainder) / characterMap.length;
			
			increment++;
		}
		
		if (useAllLetters) {
			while (shortCodeBuilder.length() < requestedLength) {
				// Padding continues the position counter, so the pad characters depend only on how
				// many digits were already written.
				shortCodeBuilder.append(characterMap[increment % characterMap.length]);
				increment++;
			}
		}
		
		return shortCodeBuilder.toString();
	}
	
	public static String createShortCode(long value, int requestedLength) {
		return createShortCode(value, requestedLength, false);
	}
	
	public static String createShortCode(String value, int requestedLength, boolean useAllLetters) {
		return createShortCode(value.hashCode(), requestedLength, useAllLetters);
	}
	
	public static String createShortCode(String value, int requestedLength) {
		return createShortCode(value, requestedLength, false);
	}
}
