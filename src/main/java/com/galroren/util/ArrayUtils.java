/*
 * Checks object arrays for emptiness, counting a null array as empty.
 */
package com.galroren.util;

public final class ArrayUtils {

	private ArrayUtils() {
		// blank
	}

	public static boolean isEmpty(Object[] array) {
		return (array == null || array.length == 0);
	}
}
