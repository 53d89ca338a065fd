/*
 * Subclasses SwitchPreference without changing its behavior; the three constructors pass their
 * arguments straight to the matching super constructors, so it can be declared in preference XML
 * or built in code.
 */
package com.ixdaria.android.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class AstarSwitchPreference extends SwitchPreference {

    public AstarSwitchPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public AstarSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AstarSwitchPreference(Context context) {
        super(context);
    }
}
