/*
 * Callback for inset changes, plus a string list id.
 */
package com.ixdaria.android;

public interface InsetsObserver {
	String GlobalListId = "InsetsObservers";

	void onInsetsChanged(int left, int right, int top, int bottom);
}
