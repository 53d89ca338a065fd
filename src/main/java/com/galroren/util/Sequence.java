/*
 * A contract that maps an integer index to an item of type T.
 */
package com.galroren.util;

public interface Sequence<T> {
	
	T getItem(int index);
}
