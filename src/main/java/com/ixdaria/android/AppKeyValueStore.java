/*
 * Contract for a typed key-value store; AndroidUtils looks one up as KeyValueStore to keep the
 * device uuid and an opt-out flag.
 */
package com.ixdaria.android;

public interface AppKeyValueStore {
    String getString(String key);

    void setString(String key, String value);

    float getFloat(String key);

    void setFloat(String key, float value);

    int getInt(String key);

    void setInt(String key, int value);

    long getLong(String key);

    boolean getBoolean(String key);

    /**
     * Returns defaultValue when the key has no entry, which isRestrictedStateOptOutUser relies on.
     */
    boolean getBoolean(String key, boolean defaultValue);

    void setBoolean(String key, boolean value);

    void setLong(String key, long value);

    void setObject(String key, Object object);

    <T> T getObject(String key);

    void removeKey(String key);
}
