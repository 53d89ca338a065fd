/*
 * Drives the menu and debug activities under Robolectric against the loopback server and checks
 * what each shows or starts. Web screens are read through ShadowWebView's record of loaded URLs,
 * loaded data and evaluated JavaScript. The rating prompt is read through its SharedPreferences
 * state and the intents its buttons start. The debug screen is read through its adapter rows and
 * the objects those rows change in DependencyInjector. Where work is posted, results are read only
 * after the main looper has been idled.
 */
package com.ixdaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdk;

import com.ixdaria.achievements.AchievementIds;
import com.ixdaria.achievements.AchievementLevel;
import com.ixdaria.achievements.AchievementManager;

import com.ixdaria.cardgame.ui.R;
import com.ixdaria.cardgame.ui.util.Appirater;
import com.ixdaria.cardgame.ui.util.HelpContentPrefetcher;
import com.ixdaria.cardgame.ui.view.CompanyInfoActivity;
import com.ixdaria.cardgame.ui.view.DebugActivity;
import com.ixdaria.cardgame.ui.view.DebugInfoActivity;
import com.ixdaria.cardgame.ui.view.DeviceInfoActivity;
import com.ixdaria.cardgame.ui.view.GenericWebContentActivity;
import com.ixdaria.cardgame.ui.view.HelpActivity;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.NotificationCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Help, company info, web content, the rating prompt, the debug texts and the debug screen. (In this package for
 * LoopbackServer.)
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest extends LoopbackServer.LoopbackServerTest {

    /**
     * The application Robolectric built for this run, used for settings, preferences and intents
     * in every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A device has one; Robolectric's has none.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /**
     * Every web screen here puts its page in the same view id, so one helper reads them all.
     */
    private static ShadowWebView webOf(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webContentWebView));
    }

    @Test
    public void webScreensLoadTheirPagesAndHelpThePrefetchedOne() throws Exception {
        // The extra names the anchor help jumps to once its page has finished loading.
        Intent helpIntent = new Intent(context, HelpActivity.class).putExtra("InitialIdExtrasKey", "rules");
        Activity help = Robolectric.buildActivity(HelpActivity.class, helpIntent).setup().get();
        ShadowWebView helpWeb = webOf(help);
        String helpUrl = helpWeb.getLastLoadedUrl();
        // The URL is built from the ServerBaseUrl that LoopbackServer set; the URL itself is the
        // failure message.
        assertTrue(helpUrl, helpUrl.startsWith(AndroidUtils.getServerBaseUrl() + "/support/getStaticContent?") && helpUrl.contains("requestType=help2"));
        // Robolectric does not call the client on its own, so the test calls onPageFinished, which
        // is when help sets the hash.
        helpWeb.getWebViewClient().onPageFinished(help.findViewById(R.id.webContentWebView), helpUrl);
        assertEquals("location.hash = '#rules';", helpWeb.getLastEvaluatedJavascript());

        // A config update has the help page fetched and kept, and help shows that copy.
        server.responses.put("/support/getStaticContent", "<h1>Rules</h1>");
        // Created before the notification is posted so that it is there to react to it.
        HelpContentPrefetcher prefetcher = new HelpContentPrefetcher();
        ((NotificationCenter) DependencyInjector.getObjectWithGlobalId("NotificationCenter")).postNotification("AppConfigDidUpdateNotification", null, null);
        // Waits until the fetched page is kept as help2.html; the next help screen loads that copy
        // instead of the URL.
        LoopbackServer.idleUntil(() -> FileUtils.readFileToString("help2.html", context) != null);
        ShadowWebView.LoadDataWithBaseURL loaded = webOf(Robolectric.buildActivity(HelpActivity.class).setup().get()).getLastLoadDataWithBaseURL();
        assertEquals("<h1>Rules</h1>", loaded.data);
        // The kept copy is loaded with the live URL as its base, so relative links still resolve
        // against the server.
        assertEquals(helpUrl, loaded.baseUrl);

        // Company info uses the same static content endpoint, with requestType=companyinfo.
        assertTrue(webOf(Robolectric.buildActivity(CompanyInfoActivity.class).setup().get()).getLastLoadedUrl().contains("requestType=companyinfo"));

        Intent webIntent = new Intent(context, GenericWebContentActivity.class)
                .putExtra(GenericWebContentActivity.EXTRAS_CONTENT_URL, "http://127.0.0.1/news.html")
                .putExtra(GenericWebContentActivity.EXTRAS_BASEURL, "http://127.0.0.1/");
        // The generic screen loads exactly the content URL passed in its extras.
        assertEquals("http://127.0.0.1/news.html", webOf(Robolectric.buildActivity(GenericWebContentActivity.class, webIntent).setup().get()).getLastLoadedUrl());
    }

    /**
     * Clears the recorded dialogs, then counts one launch, so the result is null exactly when this
     * launch showed no prompt.
     */
    private static AlertDialog prompt(Activity activity) {
        ShadowAlertDialog.reset();
        Appirater.appLaunched(activity);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks the button, runs what the click posted, then returns the next activity the screen
     * started, or null.
     */
    private static Intent answer(Activity activity, AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void ratingPromptAppearsWhenDueAndEachAnswerActs() {
        // Any running activity can host the prompt; this one is used only for that.
        Activity activity = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        // The prompt keeps its counters in this preferences file, which the test edits to make the
        // prompt due.
        SharedPreferences state = context.getSharedPreferences(context.getPackageName() + ".appirater", 0);

        // A first launch on a fresh install is not due.
        assertNull(prompt(activity));
        // The fifth launch, three days after the first
        state.edit().putLong("launch_count", 4).putLong("date_firstlaunch", System.currentTimeMillis() - 3 * 86_400_000L - 1000).commit();

        // The neutral button composes feedback as a multi-attachment send intent.
        Intent feedback = answer(activity, prompt(activity), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, feedback.getAction());
        assertEquals("feedback@studio.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Declining sets dontshow, after which no launch prompts.
        answer(activity, prompt(activity), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(state.getBoolean("dontshow", false));
        assertNull(prompt(activity));

        // Launch count and first date stay past their thresholds, so clearing dontshow alone
        // brings the prompt back.
        state.edit().putBoolean("dontshow", false).commit();
        // Rating opens the app's store page and sets rateclicked, which also stops later prompts.
        Intent rate = answer(activity, prompt(activity), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.ixdaria.spades", rate.getDataString());
        assertTrue(state.getBoolean("rateclicked", false));
        assertNull(prompt(activity));
    }

    @Test
    public void debugTextScreensShowTheirTexts() {
        String deviceInfo = ((TextView) Robolectric.buildActivity(DeviceInfoActivity.class).setup().get().findViewById(R.id.textViewDebugInfo)).getText().toString();
        // Under Robolectric the device fields hold Robolectric's own build values.
        assertTrue(deviceInfo, deviceInfo.contains("manufacturer") && deviceInfo.contains("robolectric"));

        String debugInfo = ((TextView) Robolectric.buildActivity(DebugInfoActivity.class).setup().get().findViewById(R.id.textViewDebugInfo)).getText().toString();
        // Debug info fills a JSON template; the placeholder must be gone once the debug data is
        // put in.
        assertTrue(debugInfo, debugInfo.contains("\"AppPlatform\": \"android\"") && debugInfo.contains("\"AppGroupName\": \"spades\""));
        assertFalse(debugInfo, debugInfo.contains("$DEBUG_DATA"));
    }

    @Test
    public void debugScreenListsItsItemsAndTheyAct() {
        Activity debug = Robolectric.buildActivity(DebugActivity.class, new Intent(context, DebugActivity.class)).setup().get();
        ListView list = debug.findViewById(R.id.debug_list_view);
        // The clicks below address rows by position, so adding or moving a row shifts them.
        assertEquals(13, list.getAdapter().getCount());

        // Row 0 opens the debug info screen.
        list.performItemClick(null, 0, 0);
        assertEquals(DebugInfoActivity.class.getName(), shadowOf(debug).getNextStartedActivity().getComponent().getClassName());

        AppKeyValueStore store = (AppKeyValueStore) DependencyInjector.getObjectWithGlobalId("KeyValueStore");
        store.setBoolean("AdvertisingRemovedKey", true);
        // Row 7 clears the advertising-removed flag in the key-value store.
        list.performItemClick(null, 7, 7);
        assertFalse(store.getBoolean("AdvertisingRemovedKey"));

        // Reset Achievements starts them all again; the screen stays up.
        AchievementManager achievements = (AchievementManager) DependencyInjector.getObjectWithGlobalId("AchievementManager");
        achievements.getAchievement(AchievementIds.WarmingUp).setLevel(AchievementLevel.Gold);
        // Row 11 resets achievements.
        list.performItemClick(null, 11, 11);
        assertFalse(achievements.getAchievement(AchievementIds.WarmingUp).isCompleted());
        assertFalse(debug.isFinishing());

        // The last row's switch sets AppLovin's verbose logging.
        Switch verbose = list.getAdapter().getView(12, null, list).findViewById(R.id.debug_switch);
        assertFalse(verbose.isChecked());
        verbose.performClick();
        assertTrue(AppLovinSdk.getInstance(debug).getSettings().isVerboseLoggingEnabled());
    }
}
