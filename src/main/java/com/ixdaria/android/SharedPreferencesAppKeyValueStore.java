/*
 * Maps each typed getter and setter onto one default SharedPreferences instance. Every write goes
 * through apply(), and a Map is flattened into a JsonObject and saved as a plain string under the
 * same key. Because of that, getString on an object key returns the JSON text.
 */
package com.ixdaria.android;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.galroren.json.JsonObject;

import java.util.Map;

/**
 * AppKeyValueStore over the default SharedPreferences, which the option screens also write. An
 * absent key gives null, 0 or false. setObject stores a Map as JSON text; getObject gives it back
 * as a Map.
 */
public class SharedPreferencesAppKeyValueStore implements AppKeyValueStore {

    private final SharedPreferences preferences;

    public SharedPreferencesAppKeyValueStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void setString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public float getFloat(String key) {
        // As with SharedPreferences itself, reading a key stored under another type throws
        // ClassCastException rather than giving the default.
        return preferences.getFloat(key, 0f);
    }

    public void setFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setObject(String key, Object object) {
        // Storing null removes the key, so a later getObject returns null instead of an empty map.
        if (object == null) {
            removeKey(key);
        } else {
            JsonObject json = new JsonObject();

            // A non-Map object fails this cast. Keys become their toString text, values are put
            // unchanged, and a null key would throw.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                json.put(entry.getKey().toString(), entry.getValue());
            }

            setString(key, json.toString());
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getObject(String key) {
        String string = getString(key);

        // The unchecked cast succeeds only if the caller's T accepts the map that toMap builds.
        return string == null ? null : (T) new JsonObject(string).toMap();
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
