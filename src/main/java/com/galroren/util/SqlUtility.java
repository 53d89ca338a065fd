/*
 * Doubles each single quote, which is how SQL writes a quote inside a string literal.
 */
package com.galroren.util;

public final class SqlUtility {
	
	private SqlUtility() {
		// blank
	}
	
	public static String escape(String value) {
		return value.replace("'", "''");
	}
}
