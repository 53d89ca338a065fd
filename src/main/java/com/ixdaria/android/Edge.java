/*
 * Names the four sides of a rectangle.
 */
package com.ixdaria.android;

public enum Edge {

	Left,
	Top,
	Right,
	Bottom
}
