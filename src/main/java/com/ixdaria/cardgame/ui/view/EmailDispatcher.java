/*
 * Opens an email app with a preset recipient, subject and body and a JSON debug report attached as
 * a cached file. Each static factory registers config defaults, reads the address and body for its
 * kind of message, and passes them to the constructor. The constructor then asks the dependency
 * injector for its collaborators. showFromContext renders the report, writes it to the app cache
 * and starts the email activity with a content URI for that file. Anything thrown on that path
 * goes to the exception handler instead of the caller.
 */
package com.ixdaria.cardgame.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.DebugDataHelper;
import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.android.contentprovider.CachedFileProvider;
import com.ixdaria.android.subscription.SubscriptionManager;
import com.ixdaria.dependencies.DependencyInjector;
import com.galroren.exception.ExceptionHandler;
import com.galroren.json.JsonObject;
import com.galroren.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class EmailDispatcher {
    /**
     * These keys choose the recipient and body for the three message kinds; the factories read
     * them only after registerDefaults has registered a default for each.
     */
    private static final String SolicitedFeedbackEmailAddressKey = "SolicitedFeedbackEmailAddress";
    private static final String UnsolicitedFeedbackEmailAddressKey = "UnsolicitedFeedbackEmailAddress";
    private static final String SolicitedFeedbackMessageTextKey = "SolicitedFeedbackMessageText";
    private static final String UnsolicitedFeedbackMessageTextKey = "UnsolicitedFeedbackMessageText";
    private static final String SupportEmailAddressKey = "SupportEmailAddress";
    private static final String SupportMessageTextKey = "SupportMessageText";

    private String recipient;
    private String messageBody;
    private String subject;

    private Analytics analytics;
    private ExceptionHandler exceptionHandler;
    private DebugDataHelper debugDataHelper;
    private AppKeyValueStore keyValueStore;
    private SubscriptionManager subscriptionManager;
    private AppConfig appConfig;

    /**
     * Fetches the shared AppConfig by its global id and registers defaults for all six keys: three
     * addresses and three bodies, the bodies as empty text. It runs again on every factory call.
     */
    private static AppConfig registerDefaults() {
        AppConfig appConfig = (AppConfig) DependencyInjector.getObjectWithGlobalId("AppConfig");
        appConfig.registerDefaultValue(SolicitedFeedbackEmailAddressKey, "feedback@studio.example");
        appConfig.registerDefaultValue(UnsolicitedFeedbackEmailAddressKey, "support@studio.example");
        appConfig.registerDefaultValue(SupportEmailAddressKey, "support@studio.example");

        appConfig.registerDefaultValue(SolicitedFeedbackMessageTextKey, "");
        appConfig.registerDefaultValue(UnsolicitedFeedbackMessageTextKey, "");
        appConfig.registerDefaultValue(SupportMessageTextKey, "");

        return appConfig;
    }

    /**
     * Package-private, so outside callers go through the factories. Each requestInjection pairs a
     * global id with a field name, except the debug helper, which is requested by class.
     */
    EmailDispatcher(String subject, String messageBody, String recipient) {
        this.subject = subject;
        this.messageBody = messageBody;
        this.recipient = recipient;

        DependencyInjector.requestInjection(this, "Analytics", "analytics");
        DependencyInjector.requestInjection(this, "ExceptionHandler", "exceptionHandler");
        DependencyInjector.requestInjection(this, DebugDataHelper.class);
        DependencyInjector.requestInjection(this, "KeyValueStore", "keyValueStore");
        DependencyInjector.requestInjection(this, "SubscriptionManager", "subscriptionManager");
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
    }

    /**
     * The file must be written before the intent refers to it, and the name is shared so the cache
     * file and the last segment of the content URI match. A failure in building, writing or
     * starting, such as no app taking the intent, reaches the exception handler and nothing is
     * started.
     */
    public void showFromContext(Context context) {
        try {
            final List<String> attachmentNames = new ArrayList<>();

            final String debugText = generatePrettyDebugText();
            final String debugDataFileName = "debugInfo.txt";
            createCachedDebugText(context, debugDataFileName, debugText);
            attachmentNames.add(debugDataFileName);

            context.startActivity(getSendEmailIntent(context, recipient, subject, messageBody, attachmentNames));
        } catch (Throwable t) {
            exceptionHandler.handleException(t);
        }
    }

    /**
     * Parses the flat report from generateDebugText into a JsonObject and prints it with an indent
     * of 2; that form is what the attachment holds.
     */
    public String generatePrettyDebugText() {
        return new JsonObject(generateDebugText()).toString(2);
    }

    /**
     * Fills a JSON-shaped template by string replacement, taking values from the platform, the
     * key-value store, the app config and the subscription manager. Null store and config strings
     * become empty strings before substitution.
     */
    public String generateDebugText() {
        final String appPlatform = "android";
        final String appGroupName = AndroidUtils.getAppGroupName();
        final String appUniqueId = AndroidUtils.getAppUniqueId();
        final String appVersionCode = Integer.toString(AndroidUtils.getAppVersionCode());
        String appVersion = AndroidUtils.getAppVersion().toString();
        if (AndroidUtils.isDebugBuild()) {
            appVersion += " (debug)";
        }
        final String appName = AndroidUtils.getAppName();
        final String deviceUniqueId = AndroidUtils.getDeviceUuid();
        final String androidDeviceType = AndroidUtils.getDeviceType();
        final String osVersion = Build.VERSION.RELEASE;

        final int userId = keyValueStore.getInt("UserID");

        String userIdStr = "";
        // An id of zero or below counts as no user: 0 gives '' while 42 gives '42'.
        if (userId > 0) {
            userIdStr = Integer.toString(userId);
        }

        String crashlyticsUserId = keyValueStore.getString("FirebaseCrashlyticsUserIdKey");
        if (crashlyticsUserId == null) {
            crashlyticsUserId = "";
        }

        String ironSourceUserId = keyValueStore.getString("IronSourceUserId");
        if (ironSourceUserId == null) {
            ironSourceUserId = "";
        }

        String mediationProvider = appConfig.getString("AdProvider");
        if (mediationProvider == null) {
            mediationProvider = "";
        }

        // Keys and values are single-quoted, but $DEBUG_DATA is bare because it is replaced by the
        // text of a whole object, not a string.
        String debugText = StringUtil.replaceAllSafely(
                "{'AppPlatform': '$APP_PLATFORM', 'AppName': '$APP_NAME', 'AppGroupName': '$APP_GROUP_NAME', 'AppUniqueID': '$APP_UNIQUE_ID', 'AppVersion': '$APP_VERSION', 'AndroidDeviceType': '$DEVICE_TYPE', 'AndroidDeviceUniqueID': '$DEVICE_UNIQUE_ID', 'OSVersion': '$OS_VERSION', 'DebugData': $DEBUG_DATA, 'MultiplayerUserID': '$MULTIPLAYER_USER_ID', 'SoomlaId': '$SOOMLA_USER_ID', 'CrashlyticsUserID': '$CRASHLYTICS_USER_ID', 'RevenueCatUserID': '$REVENUE_CAT_USER_ID', 'IronSourceUserID': '$IRON_SOURCE_USER_ID', 'MediationProvider': '$MEDIATION_PROVIDER'}",
                "$APP_PLATFORM", appPlatform);
        debugText = StringUtil.replaceAllSafely(debugText, "$APP_GROUP_NAME", appGroupName);
        debugText = StringUtil.replaceAllSafely(debugText, "$APP_UNIQUE_ID", appUniqueId);
        // A placeholder that is a prefix of another must go after it. $APP_VERSION_CODE is
        // replaced before $APP_VERSION so the shorter name can't consume the longer one's front
        // and leave "_CODE" behind.
        debugText = StringUtil.replaceAllSafely(debugText, "$APP_VERSION_CODE", appVersionCode);
        debugText = StringUtil.replaceAllSafely(debugText, "$APP_VERSION", appVersion);

        debugText = StringUtil.replaceAllSafely(debugText, "$APP_NAME", appName);
        debugText = StringUtil.replaceAllSafely(debugText, "$DEVICE_UNIQUE_ID", deviceUniqueId);
        debugText = StringUtil.replaceAllSafely(debugText, "$DEVICE_TYPE", androidDeviceType);
        debugText = StringUtil.replaceAllSafely(debugText, "$OS_VERSION", osVersion);
        debugText = StringUtil.replaceAllSafely(debugText, "$MULTIPLAYER_USER_ID", userIdStr);
        // This slot gets the device UUID again, the same value as $DEVICE_UNIQUE_ID.
        debugText = StringUtil.replaceAllSafely(debugText, "$SOOMLA_USER_ID", AndroidUtils.getDeviceUuid());
        debugText = StringUtil.replaceAllSafely(debugText, "$CRASHLYTICS_USER_ID", crashlyticsUserId);
        debugText = StringUtil.replaceAllSafely(debugText, "$REVENUE_CAT_USER_ID", this.subscriptionManager.getAppUserId());
        debugText = StringUtil.replaceAllSafely(debugText, "$IRON_SOURCE_USER_ID", ironSourceUserId);
        debugText = StringUtil.replaceAllSafely(debugText, "$MEDIATION_PROVIDER", mediationProvider);

        // Kept in its own try: if collecting debug data fails, the handler gets the exception and
        // the report is still returned, with the placeholder left as is.
        try {
            debugText = debugText.replace("$DEBUG_DATA", debugDataHelper.getAllDebugData().toString());
        } catch (Throwable t) {
            exceptionHandler.handleException(t);
        }

        return debugText;
    }

    private static Intent getSendEmailIntent(Context context, String recipient, String subject, String message, List<String> attachmentNames) {
        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);

        final ArrayList<Uri> files = new ArrayList<> (1);
        for (final String attachmentName : attachmentNames) {
            final Uri uri = Uri.parse("content://" + CachedFileProvider.getAuthority(context) + "/" + attachmentName);
            files.add(uri);
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

        intent.setType(null);

        // With no type set, this ACTION_SENDTO mailto selector limits resolution to email apps;
        // the real recipient travels in EXTRA_EMAIL, not in this URI.
        final Intent selector = new Intent(Intent.ACTION_SENDTO);
        selector.setData(Uri.parse("mailto:?to=some@email.com"));

        intent.setSelector(selector);

        // Fall back to a typed intent when nothing handles the mailto selector.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            // The selector must be cleared as well as the type set, since a selector present on
            // the intent is what resolution uses.
            intent.setSelector(null);
            intent.setType("message/rfc822");
        }

        return intent;
    }

    /**
     * Writes UTF-8 text into the cache directory. FileOutputStream truncates, so an existing file
     * from an earlier send is overwritten and createNewFile's result does not matter. IOException
     * propagates to showFromContext.
     */
    private static void createCachedDebugText(Context context, String fileName, String debugText) throws IOException {
        final File debugFile = new File(context.getCacheDir() + File.separator + fileName);

        debugFile.createNewFile();

        debugFile.setReadable(true, false);
        final FileOutputStream fos = new FileOutputStream(debugFile);
        OutputStreamWriter out = new OutputStreamWriter(fos, "UTF8");
        PrintWriter output = new PrintWriter(out);

        // Write to our local file
        output.println(debugText);
        output.flush();
        output.close();
    }

    /**
     * Unsolicited feedback uses the Unsolicited keys. App name "Cards" at version 2.1 gives the
     * subject "Feedback for Cards Android, v2.1".
     */
    public static EmailDispatcher feedbackEmailDispatcher() {
        final AppConfig appConfig = registerDefaults();

        final String subject = "Feedback for " + AndroidUtils.getAppName() + " Android, v" + AndroidUtils.getAppVersion();

        final String recipient = appConfig.getString(UnsolicitedFeedbackEmailAddressKey);

        final String body = appConfig.getString(UnsolicitedFeedbackMessageTextKey);

        return new EmailDispatcher(subject, body, recipient);
    }

    /**
     * Same subject as feedbackEmailDispatcher, but the address and body come from the Solicited
     * keys, so the two can point to different inboxes.
     */
    public static EmailDispatcher solicitedFeedbackEmailDispatcher() {
        final AppConfig appConfig = registerDefaults();

        final String subject = "Feedback for " + AndroidUtils.getAppName() + " Android, v" + AndroidUtils.getAppVersion();

        final String recipient = appConfig.getString(SolicitedFeedbackEmailAddressKey);

        final String body = appConfig.getString(SolicitedFeedbackMessageTextKey);

        return new EmailDispatcher(subject, body, recipient);
    }

    /**
     * The subject starts with "Support for" instead, and the address and body come from the
     * Support keys.
     */
    public static EmailDispatcher supportEmailDispatcher() {
        final AppConfig appConfig = registerDefaults();

        final String subject = "Support for " + AndroidUtils.getAppName() + " Android, v" + AndroidUtils.getAppVersion();

        final String recipient = appConfig.getString(SupportEmailAddressKey);

        final String body = appConfig.getString(SupportMessageTextKey);

        return new EmailDispatcher(subject, body, recipient);
    }

    public void setDebugDataHelper(DebugDataHelper debugDataHelper) {
        this.debugDataHelper = debugDataHelper;
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    public void setKeyValueStore(AppKeyValueStore keyValueStore) {
        this.keyValueStore = keyValueStore;
    }

    public void setSubscriptionManager(SubscriptionManager subscriptionManager) {
        this.subscriptionManager = subscriptionManager;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }
}
