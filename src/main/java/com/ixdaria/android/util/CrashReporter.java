/*
 * Records an uncaught exception while the app is going down and uploads it on a later run. The
 * constructor installs a default uncaught-exception handler that writes a timestamp and the full
 * stack trace into the key-value store, then passes the crash on to whatever handler was there
 * before. When a config-update notification arrives with reporting enabled, appConfigDidUpdate
 * finds the stored timestamp, sends it with the trace and debug data through the API client, and
 * clears both keys so a crash is reported only once.
 */
package com.ixdaria.android.util;

import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.DebugDataHelper;
import com.ixdaria.android.api.ApiClient;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.galroren.codec.GzipBase58StringEncoder;
import com.galroren.exception.ExceptionHandler;
import com.galroren.json.JsonObject;
import com.galroren.util.DateUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrashReporter {

    private static final String CrashDateKey = "CrashDate";
    private static final String CrashExceptionKey = "CrashException";
    private static final String CrashReporterActiveKey = "CrashReporterActive";

    private static final Logger logger = LoggerFactory.getLogger("CrashReporter");

    private AppConfig appConfig;
    private ApiClient apiClient;
    private DebugDataHelper debugDataHelper;
    private NotificationCenter notificationCenter;
    private ExceptionHandler exceptionHandler;
    private AppKeyValueStore appKeyValueStore;
    private GzipBase58StringEncoder gzipBase58StringEncoder;

    public CrashReporter() {

        // appConfig and notificationCenter are read further down this constructor, so whatever
        // sets those fields through these requests has to happen before those uses.
        DependencyInjector.registerObject(this);
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
        DependencyInjector.requestInjection(this, "ExceptionHandler", "exceptionHandler");
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, ApiClient.class);
        DependencyInjector.requestInjection(this, DebugDataHelper.class);

        // Reporting is on unless the config overrides this default.
        appConfig.registerDefaultValue(CrashReporterActiveKey, true);

        gzipBase58StringEncoder = new GzipBase58StringEncoder();

        // The previous handler is captured before it is replaced, so the new handler can delegate
        // to it and not to itself. Without this chain, whatever crash handling was set up earlier
        // would no longer run.
        Thread.UncaughtExceptionHandler oldUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // The date key doubles as the flag that a crash is pending, and appConfigDidUpdate
                // checks only this key.
                appKeyValueStore.setString(CrashDateKey, DateUtil.format("yyyy-MM-dd HH:mm:ss", new Date()));

                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                // printStackTrace also prints nested causes, so the stored text holds the whole
                // cause chain.
                throwable.printStackTrace(printWriter);
                String callStack = stringWriter.toString();
                appKeyValueStore.setString(CrashExceptionKey, callStack);

                logger.error("Uncaught exception", throwable);

                if (oldUncaughtExceptionHandler != null) {
                    oldUncaughtExceptionHandler.uncaughtException(thread, throwable);
                }
            }
        });

        notificationCenter.addObserver(this, "appConfigDidUpdate", "AppConfigDidUpdateNotification");
    }

    public void appConfigDidUpdate(Notification notification) {

        if (appConfig.getBoolean(CrashReporterActiveKey) == true) {

            if (appKeyValueStore.getString(CrashDateKey) != null) {

                sendCrashReport();

                // Both keys are cleared after the attempt whether or not the upload worked,
                // because sendCrashReport catches every Throwable. A failed send is therefore not
                // retried.
                appKeyValueStore.setString(CrashDateKey, null);
                appKeyValueStore.setString(CrashExceptionKey, null);
            }
        }
    }

    private void sendCrashReport() {

        try {

            String crashDate = appKeyValueStore.getString(CrashDateKey);
            String cause = appKeyValueStore.getString(CrashExceptionKey);

            JsonObject data = new JsonObject();

            data.put("Type", "CrashReport");
            data.put("CrashedAt", crashDate);
            data.put("Cause", cause);
            data.put("ClientDebugData", debugDataHelper.getAllDebugData());

            apiClient.log("CrashReports", data.toString());

        } catch (Throwable t) {
            // Catching Throwable means nothing thrown while building or sending the report
            // propagates into appConfigDidUpdate.
            exceptionHandler.handleException(t);
        }
    }

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public void setDebugDataHelper(DebugDataHelper debugDataHelper) {
        this.debugDataHelper = debugDataHelper;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
        this.appKeyValueStore = appKeyValueStore;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }
}
