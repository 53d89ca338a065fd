/*
 * Global, mutable static switches and seeds for debugging and testing card games, read by code
 * elsewhere. For instance, CardGame.isMultiplayer returns true whenever ForceMultiplayerUI is set.
 * Fields without an initializer start at Java defaults: false, zero or null.
 */
package com.ixdaria.cardgame;

import com.ixdaria.games.state.PlayerPosition;

public class CardGameDebugConstants {

    /**
     * ForceAutoplay and ForceAlwaysShowBootButtons have no initializer and so start false.
     */
    public static boolean ForceAutoplay;
    public static boolean ForceAlwaysShowBootButtons;

    public static boolean EndGameNever = false;
    public static boolean EndGameAfterOneHand = false;
    public static boolean EndGameAfterDeal = false;
    public static boolean EndGameAfterALongTime = false;

    public static boolean AlwaysShowGDPRDialog = false;
    public static boolean AlwaysShowSurveyDialog = false;
    public static boolean AlwaysShowOutOfTokensDialog = false;
    public static boolean AlwaysShowAchievementsTour = false;
    public static boolean AlwaysShowMultiplayerTour = false;

    public static boolean SkipAIThinking = false;
    public static boolean ForceShowFullscreenAdCloseButton = false;
    public static boolean StartGameWithFullscreenAd = false;
    public static boolean ForceMultiplayerUI = false;
    public static boolean ForceNonRandomAI = false;
    public static boolean AdvertisingDisabled = false;
    /**
     * Starts false like the other uninitialized flags, independently of AdvertisingDisabled.
     */
    public static boolean AdvertisingEnabled;

    public static boolean UseTestRandomData = false;
    /**
     * Null by default.
     */
    public static String[] PreShuffledDeck = null;

    /**
     * Seeded shuffling and seeded dealer selection both default to true; the seed fields beside
     * them are plain public ints that callers can assign.
     */
    public static boolean SeededShuffling = true;
    public static int SeededShufflingSeed;

    public static boolean SeededDealerSelection = true;
    public static int SeededDealerSelectionSeed;

    /**
     * Null unless assigned.
     */
    public static PlayerPosition InitialDealerPosition;

    /**
     * The Hearts and Euchre seed constants here are private, so only code inside this class can
     * read them.
     */
    private static final int Hearts_SeededDealerSelectionSeed_BottomPlayerDeals = 2;
    private static final int Hearts_SeededDealerSelectionSeed_LeftPlayerDeals = 1;
    private static final int Hearts_SeededDealerSelectionSeed_RightPlayerDeals = 3;
    private static final int Hearts_SeededDealerSelectionSeed_TopPlayerDeals = 7;

    // Euchre Debug Constants
    public static boolean Euchre_DontOrderUpTrump = false;
    /**
     * Like the other Euchre switches, off by default.
     */
    public static boolean Euchre_DontCallTrump = false;
    public static boolean Euchre_FastAI = false;

    private static final int Euchre_SeededDealerSelectionSeed_BottomPlayerDeals = -715100014;
    private static final int Euchre_SeededDealerSelectionSeed_LeftPlayerDeals = 1723966656;
    private static final int Euchre_SeededDealerSelectionSeed_RightPlayerDeals = -90368072;
    private static final int Euchre_SeededDealerSelectionSeed_TopPlayerDeals = 1144631836;

    private static final int Euchre_SeededShufflingSeed_NoOneOrdersUp = -825843282;
    private static final int Euchre_SeededShufflingSeed_ClubsTopOfKitty = 186090992;
    private static final int Euchre_SeededShufflingSeed_DiamondsTopOfKitty = -801060648;
    private static final int Euchre_SeededShufflingSeed_SpadesTopOfKitty = 1581340154;
    private static final int Euchre_SeededShufflingSeed_HeartsTopOfKitty = 20177065;
}
