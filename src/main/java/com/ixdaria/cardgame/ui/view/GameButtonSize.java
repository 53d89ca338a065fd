/*
 * Button sizes; Medium adds no suffix to drawable names.
 */
package com.ixdaria.cardgame.ui.view;

public enum GameButtonSize {
    Small,
    Medium,
    Large
}
