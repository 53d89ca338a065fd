/*
 * Keeps one unmodifiable list of two-letter state codes, ordered by state name. Every call returns
 * that same instance, and attempts to change it throw UnsupportedOperationException.
 */
package com.galroren.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class StateUtil {

	private static final List<String> Abbreviations = Collections.unmodifiableList(Arrays.asList(
			"AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "FL", "GA", "HI", "ID", "IL", "IN", "IA", "KS", "KY",
			"LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE", "NV", "NH", "NJ", "NM", "NY", "NC", "ND",
			"OH", "OK", "OR", "PA", "RI", "SC", "SD", "TN", "TX", "UT", "VT", "VA", "WA", "WV", "WI", "WY"));

	private StateUtil() {
		// blank
	}

	/**
	 * The two-letter postal abbreviations of the 50 US states.
	 */
	public static List<String> getAbbreviations() {
		return Abbreviations;
	}
}
