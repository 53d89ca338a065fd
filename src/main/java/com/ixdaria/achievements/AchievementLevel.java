package com.ixdaria.achievements;

import com.ixdaria.json.IntEnumerable;

/**
 * The tiers of an achievement, in order. A tiered achievement's thresholds lead from one level to
 * the next (three thresholds end at Gold); an achievement of one step goes by its progress alone.
 * The int value is the ordinal.
 */
public enum AchievementLevel implements IntEnumerable {
	Unearned,
	Bronze,
	Silver,
	Gold;

	public int intValue() {
		return ordinal();
	}
}
