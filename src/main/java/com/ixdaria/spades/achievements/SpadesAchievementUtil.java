package com.ixdaria.spades.achievements;

import com.galroren.json.JsonObject;

import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * The Spades achievements' data: for each id its "title" and "description", and the "value" or
 * "tiers" its observer counts toward.
 */
public class SpadesAchievementUtil {
    /**
     * Cached after the first successful load of SpadesAchievementData.json from this class's
     * package.
     */
    static Map<String, Object> spadesAchievementData;

    public static Map<String, Object> getSpadesAchievementData() {
        if (spadesAchievementData == null) {
            try (InputStream inputStream = SpadesAchievementUtil.class.getResourceAsStream("SpadesAchievementData.json")) {
                spadesAchievementData = new JsonObject(IOUtils.toString(inputStream, "UTF-8")).toMap();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return spadesAchievementData;
    }
}
