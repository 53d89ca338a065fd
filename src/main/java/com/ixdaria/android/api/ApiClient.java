/*
 * Registers itself, then gives AppConfig a default base URL for every ApiType, so a value set in
 * the config wins over the default. Example: Account uses key "AccountApiBaseUrl" with default
 * "<server base URL>/account". log builds the URL on the caller's thread and hands the request to
 * one background thread.
 */
package com.ixdaria.android.api;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.dependencies.DependencyInjector;
import com.galroren.util.UrlUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Knows the base URL of each server API and sends logs to the support API. Registered by class
 * ("ApiClient"). A base URL comes from the AppConfig key "<ApiType>ApiBaseUrl" (for example
 * "SupportApiBaseUrl"); its default is the server base URL followed by the lower-cased type.
 */
public class ApiClient {

    private static final Logger logger = LoggerFactory.getLogger("ApiClient");

    private AppConfig appConfig;
    /**
     * A single thread sends logs one at a time, in the order log was called.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public ApiClient() {
        DependencyInjector.registerObject(this);
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");

        for (ApiType apiType : ApiType.values()) {
            // Locale.US keeps the lower-casing independent of the device locale, so the default
            // path does not vary between devices.
            appConfig.registerDefaultValue(getApiBaseUrlKey(apiType), String.format("%s/%s", AndroidUtils.getServerBaseUrl(), apiType.name().toLowerCase(Locale.US)));
        }
    }

    public String getApiBaseUrl(ApiType apiType) {
        return appConfig.getString(getApiBaseUrlKey(apiType));
    }

    /**
     * Posts data to the support API's log named logName, on a background thread. A failure is only
     * logged.
     */
    public void log(final String logName, final String data) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("logName", logName);
        parameters.put("appGroupName", AndroidUtils.getAppGroupName());
        parameters.put("appVersion", AndroidUtils.getAppVersion());

        // The base URL is read when log is called, not when the request runs, and data is posted
        // unchanged as the body.
        final String url = String.format("%s/log?%s", getApiBaseUrl(ApiType.Support), UrlUtil.buildParameterString(parameters));

        executorService.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int responseCode;
                // The inner finally disconnects even when writing or reading the response code
                // throws; the outer catch then logs that error.
                try {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

                    // The stream is closed before the response code is read, which ends the
                    // request body.
                    try (OutputStream outputStream = connection.getOutputStream()) {
                        outputStream.write(data.getBytes(StandardCharsets.UTF_8));
                    }

                    responseCode = connection.getResponseCode();
                } finally {
                    connection.disconnect();
                }

                // Only 200 counts as success; any other status, including other 2xx codes, is
                // logged as a warning and not retried.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    logger.warn("Log {} answered {}", logName, responseCode);
                }
            } catch (Throwable t) {
                logger.warn("Failed sending log {}", logName, t);
            }
        });
    }

    private String getApiBaseUrlKey(ApiType apiType) {
        // Example: ApiType.Support gives "SupportApiBaseUrl".
        return apiType.name() + "ApiBaseUrl";
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }
}
