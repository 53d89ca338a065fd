package com.galroren.util;

public final class ObjectUtils {

	private ObjectUtils() {
		// blank
	}

	/**
	 * "null" for null, else the object's toString().
	 */
	public static String nullSafeToString(Object obj) {
		return String.valueOf(obj);
	}
}
