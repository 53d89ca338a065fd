package com.ixdaria.android;

import android.provider.Settings;

/**
 * The application Robolectric starts in tests (it takes Test + the manifest's application class):
 * the app on a device that has an ANDROID_ID, as every real device has.
 */
public class TestAstarApplication extends AstarApplication {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");

        super.onCreate();
    }
}
