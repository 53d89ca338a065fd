/*
 * Holds the AI difficulty and game speed for a card game, which default to Hard and 1.0. Values
 * come in through the setters, through a property map that can set only the AI level, or through a
 * Coder. They go out through a Coder or as a JSON object, and those two paths use different keys
 * for the speed.
 */
package com.ixdaria.cardgame;

import com.ixdaria.coding.Codable;
import com.ixdaria.coding.Coder;
import com.galroren.json.JsonObject;

import java.util.Map;

public class CardGameOptions implements Codable {   
   
    // *** INSTANCE FIELDS
    protected AiLevel aiLevel = AiLevel.Hard;
    protected float gameSpeed = 1.0f;
    
    
    // *** STATIC METHODS
    protected static boolean booleanValue(Object value, boolean defaultValue) {
        // Any number whose long value is nonzero gives true, so 0.5 truncates to 0 and gives
        // false; null and non-numbers give the default.
        if ((value != null) && (value instanceof Number)) {
            return (((Number) value).longValue() == 0L) ? false : true;
        }
        
        return defaultValue;
    }
    
    protected static int intValue(Object value, int defaultValue) {
        if ((value != null) && (value instanceof Number)) {
            // Non-integer numbers truncate toward zero, so 2.9 gives 2.
            return ((Number) value).intValue();
        }
        
        return defaultValue;
    }
    
    
    // *** CONSTRUCTORS
    public CardGameOptions() {
    }
    
    public CardGameOptions(Map<String, Object> properties) {
        this();

        // Picks the AiLevel whose intValue equals the given number; a missing key, a non-number or
        // a number with no matching level leaves the default Hard.
        if (properties.containsKey("aiLevel") && (properties.get("aiLevel") instanceof Number)) {
            int val = ((Number) properties.get("aiLevel")).intValue();
            for (AiLevel level: AiLevel.values()) {
                if (level.intValue() == val) {
                    aiLevel = level;
                    break;
                }
            }
        }
    }
    
    
    // *** ACCESSORS
    public AiLevel getAiLevel() {
        return aiLevel;
    }

    public void setAiLevel(AiLevel aiLevel) {
        this.aiLevel = aiLevel;
    }
    
    public float getGameSpeed() {
        return gameSpeed;
    }

    public void setGameSpeed(float gameSpeed) {
        this.gameSpeed = gameSpeed;
    }
    
    
    // *** CODABLE
    @Override
    public void initializeWithCoder(Coder coder) {
        gameSpeed = coder.decodeFloat("gameSpeed");
        aiLevel = coder.decodeEnum("aiLevel", AiLevel.class);
    }

    @Override
    public void encodeWithCoder(Coder coder) {
        coder.encodeFloat("gameSpeed", gameSpeed);
        coder.encodeEnum("aiLevel", aiLevel);
    }
    
    
    // *** OTHER METHODS
    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        object.put("aiLevel", aiLevel);
        object.put("speed", gameSpeed);
        return object;
    }
}
