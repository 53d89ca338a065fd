/*
 * Supplies Spades-specific achievement ordering and text to the shared achievement display. The
 * constructor loads the achievement data map once. Title and description lookups read that map
 * first and fall back to the superclass for ids it lacks. The ordered id lists for each
 * achievement type are fixed in code.
 */
package com.ixdaria.spades.achievements.ui;

import com.ixdaria.achievements.AchievementType;
import com.ixdaria.achievements.ui.SharedAchievementDisplayDelegate;
import com.ixdaria.spades.achievements.SpadesAchievementUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SpadesAchievementDisplayDelegate extends SharedAchievementDisplayDelegate {
    Map<String, Object> spadesAchievementData;

    public SpadesAchievementDisplayDelegate() {
        spadesAchievementData = SpadesAchievementUtil.getSpadesAchievementData();
    }

    @Override
    public List<String> getOrderedAchievementIdsForType(AchievementType type) {
        // Each list's order is the display order. The lists from Arrays.asList are fixed-size, and
        // any type not matched here gets an empty list rather than null.
        if (type == AchievementType.Elite)
            return Arrays.asList("grandmaster", "unstoppable", "professional", "blazing", "mountaineer");

        if (type == AchievementType.Mastery)
            return Arrays.asList("trickster", "champion", "worldchampion", "skilled", "obsessed", "nullifier", "sharpshooter");

        if (type == AchievementType.Extra)
            return Arrays.asList("warmingup", "connected", "nightowl", "socializer", "dedicated", "spadebreaker", "blindambition", "nillionaire", "lucky7", "highroller", "barfbag", "smackdown");

        return Collections.emptyList();
    }

    @Override
    public String getTitleForAchievementId(String achievementId) {
        if (spadesAchievementData.containsKey(achievementId)) {
            // Each entry is cast to a nested map keyed by "title" or "description". An id that is
            // present but lacks the key returns null and does not fall back to the superclass.
            return (String)((Map)spadesAchievementData.get(achievementId)).get("title");
        }

        return super.getTitleForAchievementId(achievementId);
    }

    @Override
    public String getDescriptionForAchievementId(String achievementId) {
        if (spadesAchievementData.containsKey(achievementId)) {
            return (String)((Map)spadesAchievementData.get(achievementId)).get("description");
        }

        return super.getDescriptionForAchievementId(achievementId);
    }
}
