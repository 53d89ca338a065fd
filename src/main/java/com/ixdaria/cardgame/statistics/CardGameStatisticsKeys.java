package com.ixdaria.cardgame.statistics;

/**
 * Base of each game's stats key names (SpadesStatisticsKeys). The stats every card game keeps are
 * named by the literals in StatisticsTracker.
 */
public class CardGameStatisticsKeys {
}
