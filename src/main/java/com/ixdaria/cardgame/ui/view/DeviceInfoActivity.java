/*
 * Shows the device details from AndroidUtils, formatted by toTabbedString, as screen text.
 */
package com.ixdaria.cardgame.ui.view;

import com.ixdaria.android.AndroidUtils;

public class DeviceInfoActivity extends DebugTextActivity {

    @Override
    protected String getBodyText() {
        return AndroidUtils.getDeviceInfo().toTabbedString();
    }
}
