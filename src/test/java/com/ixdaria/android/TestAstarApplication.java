package com.ixdaria.android;

import android.provider.Settings;

import com.ixdaria.android.ads.AdManagementUtil;

import java.lang.reflect.Field;

/**
 * The application Robolectric starts in tests (it takes Test + the manifest's application class):
 * the app on a device that has an ANDROID_ID, as every real device has, in a process of its own.
 */
public class TestAstarApplication extends AstarApplication {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        forgetAdSdkStart();

        super.onCreate();
    }

    /**
     * AdManagementUtil keeps its one instance and its once-per-process flags in statics, which
     * outlive each test's application.
     */
    public static void forgetAdSdkStart() {
        try {
            for (String name : new String[] {"adManagementUtil", "configLoaded", "readyToInitializeAdSdks", "sdkInitializationRequested", "sdksInitialized"}) {
                Field field = AdManagementUtil.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? false : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
