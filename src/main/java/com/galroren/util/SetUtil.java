/*
 * Builds a mutable HashSet holding just the given item, which may be null.
 */
package com.galroren.util;

import java.util.HashSet;
import java.util.Set;

public final class SetUtil {
	
	private SetUtil() {
		// blank
	}
	
	public static <T> Set<T> setFromItem(T item) {
		Set<T> result = new HashSet<T>();
		result.add(item);
		
		return result;
	}
}
