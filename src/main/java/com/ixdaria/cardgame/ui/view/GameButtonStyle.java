/*
 * Button color schemes; each name, lowercased, starts a drawable name.
 */
package com.ixdaria.cardgame.ui.view;

public enum GameButtonStyle {
    Blue,
    Black,
    White
}
