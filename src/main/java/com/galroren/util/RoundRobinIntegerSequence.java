/*
 * Cycles indexes through 0..itemCount-1 by remainder. setItemCount must be called first, because
 * the default of zero makes % throw.
 */
package com.galroren.util;

public class RoundRobinIntegerSequence implements Sequence<Integer> {
	
	private int itemCount;

	@Override
	public Integer getItem(int index) {
		return index % this.itemCount;
	}
	
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
}
