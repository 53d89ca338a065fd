/*
 * Key strings under which Spades options are read from the key-value store. The stored strings,
 * not the constant names, are what the store sees.
 */
package com.ixdaria.spades.cardgame.ui;

public class SpadesGameKeys {
    public static final String ASWinningScoreKey = "ASWinningScoreKey";
    public static final String ASTapToPlayOptionKey = "ASTapToPlayOptionKey";
    public static final String ASAllowBlindNilKey = "ASAllowBlindNil";
    public static final String ASHeartBreakKey = "ASHeartBreakKey";
    public static final String ASBiddingStrategy = "ASPartnerTrumpCallStrategy2";
}
