/*
 * Lets a pooled object report whether it is still fit to lend.
 */
package com.galroren.pool;

public interface Poolable {

	boolean isValid();
}
