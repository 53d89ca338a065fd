/*
 * Stores a list preference's selected value as an int in shared preferences and converts it to and
 * from a string for ListPreference.
 */
package com.ixdaria.android.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class IntListPreference extends ListPreference {
    public IntListPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public IntListPreference(Context context) {
        super(context);
    }

    @Override
    protected boolean persistString(String s) {
        if (s == null) {
            return false;
        }
        return persistInt(Integer.valueOf(s));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        if (getSharedPreferences().contains(getKey())) {
            return String.valueOf(getPersistedInt(0));
        }
        return defaultReturnValue;
    }
}
