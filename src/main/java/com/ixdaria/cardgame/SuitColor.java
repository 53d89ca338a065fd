/*
 * The two colors a Suit can have; Suit None has neither.
 */
package com.ixdaria.cardgame;

public enum SuitColor {
    Red,
    Black
}
