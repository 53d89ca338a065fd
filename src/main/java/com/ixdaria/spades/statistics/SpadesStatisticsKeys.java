/*
 * Adds Spades statistic names to the shared card-game keys; the tracker writes under these strings
 * and the statistics screen reads them, so both must use the same values.
 */
package com.ixdaria.spades.statistics;

import com.ixdaria.cardgame.statistics.CardGameStatisticsKeys;

public class SpadesStatisticsKeys extends CardGameStatisticsKeys {
    // Stats keys
    public final static String TotalBidsStatsKey = "TotalBids";
    public final static String TotalBagsStatsKey = "TotalBags";
    public final static String PerfectlyBidHandsStatsKey = "PerfectlyBidHands";
    public final static String BlindNilBidsStatsKey = "BlindNilBids";
    public final static String SuccessfulBlindNilBidsStatsKey = "SuccessfulBlindNilBids";
}
