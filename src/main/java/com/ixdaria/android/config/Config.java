/*
 * Looks a key up in configMap, then in the registered defaults, and converts the result to the
 * type asked for. Each map is locked on its own while it is read or written, so a lookup never
 * holds both locks at once. This class never writes configMap; subclasses can, since it is
 * protected.
 */
package com.ixdaria.android.config;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Values by key: those of configMap first, then the registered defaults. A missing value gives
 * null, 0 or false.
 */
public class Config {

    protected static final Logger logger = LoggerFactory.getLogger("Config");

    protected final Map<String, Object> configMap = new HashMap<String, Object>();
    protected final Map<String, Object> defaultValues = new HashMap<String, Object>();

    public void registerDefaultValue(String key, Object value) {
        synchronized (defaultValues) {
            defaultValues.put(key, value);
        }
    }

    public Object getObject(String key) {
        synchronized (configMap) {
            // containsKey rather than a null check, so a key mapped to null in configMap hides its
            // default and the lookup answers null.
            if (configMap.containsKey(key)) {
                return configMap.get(key);
            }
        }

        synchronized (defaultValues) {
            return defaultValues.get(key);
        }
    }

    public String getString(String key) {
        Object value = getObject(key);

        return value == null ? null : value.toString();
    }

    public int getInteger(String key) {
        Object value = getObject(key);

        // Any Number is narrowed: a Double 2.9 gives 2, and a Long beyond int range wraps. A
        // String such as "5" gives 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object value = getObject(key);

        // Only a real Boolean counts; the String "true" gives false.
        return value instanceof Boolean && (Boolean) value;
    }

    public float getFloat(String key) {
        Object value = getObject(key);

        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }

    /**
     * Checks presence, not value, so a key mapped to null still counts.
     */
    public boolean hasKey(String key) {
        synchronized (configMap) {
            if (configMap.containsKey(key)) {
                return true;
            }
        }

        synchronized (defaultValues) {
            return defaultValues.containsKey(key);
        }
    }
}
