/*
 * Lists achievement types, each tied to a fixed integer that achievementTypeForIntValue maps back
 * by linear search.
 */
package com.ixdaria.achievements;

import com.ixdaria.json.IntEnumerable;

/**
 * Enumeration for different types of achievements which can be earned.
 * 
 *
 */
public enum AchievementType implements IntEnumerable {
	Elite(1),
	Mastery(2),
	Extra(3),
	Misc(4);
	
	private final int intValue;
	
	/**
	 * Returns null for an integer with no matching type, such as 0 or 5.
	 */
	public static AchievementType achievementTypeForIntValue(int intValue) {
		for (AchievementType value : AchievementType.values()) {
			if (intValue == value.intValue()) {
				return value;
			}
		}
		
		return null;
	}
	
	private AchievementType(int intValue) {
		this.intValue = intValue;
	}
	
	public int intValue() {
		return this.intValue;
	}
}
