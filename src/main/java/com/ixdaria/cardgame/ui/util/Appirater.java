/*
 * Decides on each launch whether to show the user-satisfaction dialog, using counters, flags and
 * timestamps kept in a private SharedPreferences file named after the package plus ".appirater".
 * appLaunched stores the application context that declineToRate, appWasRated and rateApp later
 * read, so it must run before any of them. When the installed version code differs from the stored
 * one, the flags and counters are reset so the new version can prompt again. Prompt thresholds
 * come from AppConfig, with defaults registered on each launch, and the dialog is skipped when the
 * activity is already finishing.
 */
package com.ixdaria.cardgame.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.format.DateUtils;

import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.cardgame.CardGameDebugConstants;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.cardgame.ui.view.UserSatisfactionDialog;
import com.ixdaria.dependencies.DependencyInjector;
import com.galroren.exception.ExceptionHandler;
import com.galroren.exception.LoggingExceptionHandler;

public class Appirater {

	/**
	 * Application context set by appLaunched; the methods that record the user's choice use it to
	 * open the prefs file and throw NullPointerException if it is still null.
	 */
	private static Context context;
	
	/**
	 * Keys in the prefs file. The dates hold System.currentTimeMillis values, and 0 means "never
	 * recorded".
	 */
	private static final String PREF_EVENT_COUNT = "event_count";
	private static final String PREF_RATE_CLICKED = "rateclicked";
	private static final String PREF_DONT_SHOW = "dontshow";
	private static final String PREF_LAUNCH_COUNT = "launch_count";
	private static final String PREF_APP_VERSION_CODE = "versioncode";
	private static final String PREF_DATE_REMINDER_PRESSED = "date_reminder_pressed";
	private static final String PREF_DATE_LAST_RATING = "date_lastrating";
	private static final String PREF_DATE_FIRST_LAUNCHED = "date_firstlaunch";
	
	/**
	 * The context passed in must be an Activity whenever the dialog may be shown, because
	 * showRateDialog casts it.
	 */
	public static void appLaunched(Context appContext) {		
		context = appContext.getApplicationContext();
		
		boolean test = appContext.getResources().getBoolean(R.bool.appirator_test_mode);
		
		SharedPreferences prefs = appContext.getSharedPreferences(appContext.getPackageName() + ".appirater", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		
		long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0);
		long event_count = prefs.getLong(PREF_EVENT_COUNT, 0);
		long date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0);
		long date_reminder_pressed = prefs.getLong(PREF_DATE_REMINDER_PRESSED, 0);
		long date_lastrating = prefs.getLong(PREF_DATE_LAST_RATING, 0);
		boolean rateclicked = prefs.getBoolean(PREF_RATE_CLICKED, false);
		boolean dontshow = prefs.getBoolean(PREF_DONT_SHOW, false);

		try {	
			PackageManager packMan = appContext.getPackageManager();
			PackageInfo pkgInfo = packMan.getPackageInfo(appContext.getPackageName(), 0);		
			int versionCode = pkgInfo.versionCode;
			
			// A stored 0 also differs on the first install. Only dontshow, rateclicked and the
			// event count are written here; the launch count and first-launch date are reset in
			// memory and then saved below as 1 and "now". The reminder and last-rating dates are
			// kept.
			if (prefs.getInt(PREF_APP_VERSION_CODE, 0) != versionCode) {
				dontshow = false;
				editor.putBoolean(PREF_DONT_SHOW, dontshow);
				
				rateclicked = false;
				editor.putBoolean(PREF_RATE_CLICKED, rateclicked);
				
				launch_count = 0;
				event_count = 0;
				date_firstLaunch = 0;
				
				editor.putLong(PREF_EVENT_COUNT, event_count);
			}
			
			editor.putInt(PREF_APP_VERSION_CODE, versionCode);
		} catch (Exception e) {
			getExceptionHandler().handleException(e);
		}
		
		// This branch shows the dialog unconditionally and skips counting, and the editor is not
		// committed here.
		if (test || CardGameDebugConstants.AlwaysShowSurveyDialog) {
			showRateDialog(appContext, editor);
		} else {
			launch_count++;
			editor.putLong(PREF_LAUNCH_COUNT, launch_count);
			
			// 0 means no first launch is recorded yet, for example just after a version reset.
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong(PREF_DATE_FIRST_LAUNCHED, date_firstLaunch);
			}
			
			AppConfig config = (AppConfig)DependencyInjector.getObjectWithGlobalId("AppConfig");
			// Used while the downloaded config names none of the four.
			config.registerDefaultValue(LaunchesUntilPromptKey, 5);
			config.registerDefaultValue(DaysUntilPromptKey, 3);
			config.registerDefaultValue(DaysBeforeRemindingKey, 3);
			config.registerDefaultValue(DaysBetweenInAppRatingRequestsKey, 90);
			
			int launchesUntilPrompt = config.getInteger(LaunchesUntilPromptKey);
			
			// With the defaults, the fifth launch that falls at least three days after the first
			// launch passes this gate, provided the user has neither declined nor rated this
			// version.
			if (!dontshow && !rateclicked && launch_count >= launchesUntilPrompt) {
				int daysUntilPrompt = config.getInteger(DaysUntilPromptKey);				
				// DateUtils.DAY_IN_MILLIS is a long, so the multiplication is done in long. For
				// example, 30 days is 2,592,000,000 ms, which is more than an int can hold.
				if (System.currentTimeMillis() >= date_firstLaunch+(daysUntilPrompt * DateUtils.DAY_IN_MILLIS)) {
					// With no reminder date stored, spacing is measured from the last rating,
					// otherwise from the reminder date.
					if (date_reminder_pressed == 0) {
						int daysBetweenInAppRatingRequests = config.getInteger(DaysBetweenInAppRatingRequestsKey);
						// When no rating was ever recorded (date_lastrating is 0), this holds at
						// once. With the default 90 days, a rating recorded at time T allows a
						// prompt only from T + 7,776,000,000 ms.
						if (System.currentTimeMillis() >= date_lastrating + (daysBetweenInAppRatingRequests * DateUtils.DAY_IN_MILLIS)) {							
							showRateDialog(appContext, editor);
						}						
					} else {
						int daysBeforeReminding = config.getInteger(DaysBeforeRemindingKey);
						if (System.currentTimeMillis() >= date_reminder_pressed + (daysBeforeReminding * DateUtils.DAY_IN_MILLIS)) {							
							showRateDialog(appContext, editor);
						}
					}
				}
			}
			
			// commit writes synchronously, so the new launch count and dates are on disk before
			// the dialog is used.
			editor.commit();
		}
	}
	
	/**
	 * Key names looked up in AppConfig. Their spelling decides which config values are read.
	 */
	public final static String DaysUntilPromptKey = "AppiratorDaysUntilPromptKey";
	public final static String LaunchesUntilPromptKey = "AppiratorLaunchesUntilPrompt";
	public final static String DaysBeforeRemindingKey = "AppiratorDaysBeforeReminding";
	public final static String DaysBetweenInAppRatingRequestsKey = "AppiraterDaysBetweenInAppRatingRequests";
	
	/**
	 * Records the rating first and then opens the market URL, built by formatting the string
	 * resource with the package name.
	 */
	public static void rateApp(Context context) {
		appWasRated();
		
		final String appPackageName = context.getPackageName();
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(context.getString(R.string.appirator_market_url), appPackageName))));
	}
	
	/**
	 * Counts an event unless the user has declined or rated this version. In test mode it always
	 * counts.
	 */
	public static void significantEvent(Context appContext) {
		boolean test = appContext.getResources().getBoolean(R.bool.appirator_test_mode);
		
		SharedPreferences prefs = appContext.getSharedPreferences(appContext.getPackageName() + ".appirater", Context.MODE_PRIVATE);
		
		if (!test) {
			if (prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED, false)) {
				return;
			}
		}
		
		long event_count = prefs.getLong(PREF_EVENT_COUNT, 0);
		++event_count;
		
		// apply saves asynchronously, unlike the commit calls elsewhere.
		prefs.edit().putLong(PREF_EVENT_COUNT, event_count).apply();
	}
	
	/**
	 * The editor argument is not touched here. A finishing activity gets an analytics error
	 * instead of a dialog.
	 */
	private static void showRateDialog(final Context appContext, final Editor editor) {
		final Activity activity = (Activity)appContext;			
		if (activity.isFinishing()) {
			Analytics analytics = (Analytics)DependencyInjector.getObjectWithGlobalId("Analytics");
			analytics.trackError("Appirator/AttemptToShowDialogForDisposedActivity");
		} else {
			new UserSatisfactionDialog(activity).show();
		}
	}
	
	/**
	 * dontshow blocks prompts and event counting until the version code changes and appLaunched
	 * clears it.
	 */
	public static void declineToRate() {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".appirater", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		
		editor.putBoolean(PREF_DONT_SHOW, true);
		
		editor.commit();
	}
	
	/**
	 * rateclicked stops prompts for this version. The stored time is what spaces prompts after a
	 * version change.
	 */
	public static void appWasRated() {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".appirater", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		
		if (editor != null) {
			editor.putLong(PREF_DATE_LAST_RATING, System.currentTimeMillis());
			editor.putBoolean(PREF_RATE_CLICKED, true);
			
			editor.commit();
		}		
	}
	
	/**
	 * Falls back to a new LoggingExceptionHandler when the injector returns none.
	 */
	private static ExceptionHandler getExceptionHandler() {
		ExceptionHandler exceptionHandler = (ExceptionHandler)DependencyInjector.getObjectWithGlobalId("ExceptionHandler");		
		if (exceptionHandler != null) {
			return exceptionHandler;
		}
		
		return new LoggingExceptionHandler();
	}
}
