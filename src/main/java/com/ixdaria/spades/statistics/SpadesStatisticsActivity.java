package com.ixdaria.spades.statistics;

import com.ixdaria.cardgame.ui.statistics.StatisticsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpadesStatisticsActivity extends StatisticsActivity {
    /**
     * Returns a list of custom sections. Override this in subclasses, but call the superclass
     * implementation first, and add your additional section to the returned list.
     *
     * @return List of StatisticsSections
     */
    protected List<StatisticsSection> createCustomSections() {
        List<StatisticsSection> customSections = super.createCustomSections();

        // The Bids section is appended after whatever sections the superclass returns, so it
        // appears last.
        customSections.add(createBidsSection());

        return customSections;
    }

    /**
     * Creates the hands section view.
     *
     * @return Section
     */
    protected StatisticsSection createHandsSection() {
        // Only two outcomes are listed; the tracker counts a tied hand as neither won nor lost.
        return createTotalledStatisticsSection("Hands",
                Arrays.asList("HandWon", "HandLost"),
                Arrays.asList("Won", "Lost"),
                Arrays.asList("You are considered the winner of a hand if your team scores more points in the hand.", null));
    }

    /**
     * Creates a Bids StatisticsSection
     *
     * @return Bids StatisticsSection
     */
    private StatisticsSection createBidsSection() {
        List<StatisticsValue> bidsValues = new ArrayList<StatisticsValue>();

        // Bid and bag totals are shown as averages per hand played.
        bidsValues.add(createAveragePerHandStatisticsValue("Total Bids", SpadesStatisticsKeys.TotalBidsStatsKey, null));
        bidsValues.add(createAveragePerHandStatisticsValue("Total Bags", SpadesStatisticsKeys.TotalBagsStatsKey, null));
        bidsValues.add(createPercentageOfHandsStatisticsValue("Perfectly Bid Hands", SpadesStatisticsKeys.PerfectlyBidHandsStatsKey, "Perfectly bid hands are hands in which your bid count and your taken-trick count match exactly, including successful blind nil bids."));
        bidsValues.add(createStatisticsValue("Blind Nil Bids", SpadesStatisticsKeys.BlindNilBidsStatsKey, null));
        // Shown as a percentage of blind nil bids rather than of hands, so both keys must be
        // recorded together.
        bidsValues.add(createPercentageOfStatStatisticsValue("Successful Blind Nil Bids", SpadesStatisticsKeys.SuccessfulBlindNilBidsStatsKey, SpadesStatisticsKeys.BlindNilBidsStatsKey, null));

        return new StatisticsSection("Bids", bidsValues);
    }
}
