/*
 * Sends analytics through FlurryAgent. Every event path ends in prepareParams, which turns the
 * loose Object map into the String map FlurryAgent takes: strings pass through, numbers under
 * "_ms" or "_sec" keys become bucketed groupings, and everything else is dropped. Errors are
 * logged as one "Error" event carrying an "ErrorId" parameter. The constructor subscribes to
 * activity-start notifications and logs a session event with the device memory classes each time
 * one arrives.
 */
package com.ixdaria.android.analytics;

import android.app.Activity;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.ixdaria.notification.NotificationObserver;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryAnalytics implements Analytics {
    
    private String apiKey;
    private NotificationCenter notificationCenter;

    public FlurryAnalytics() {
        // The injection request must set notificationCenter before addObserver is called on it
        // below; if it stays null the constructor throws a NullPointerException.
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        
        apiKey = AndroidUtils.getAppMetadata().getString("FlurryApiKey");
        
        notificationCenter.addObserver(new NotificationObserver() {
            public void notificationPosted(Notification notification) {
                final Activity activity = (Activity)notification.getObject();
                
                // Runs on every ActivityDidStartNotification. The memory classes are turned into
                // strings because prepareParams keeps only String values and would drop a bare
                // Integer under these unsuffixed keys.
                cacheEvent("SessionStarted", new HashMap<String, Object>() {{
                    put("DeviceMemoryClass", Integer.toString(AndroidUtils.getActivityManager().getMemoryClass()));
                    put("DeviceLargeMemoryClass", Integer.toString(AndroidUtils.getActivityManager().getLargeMemoryClass()));
                }});
            }
        }, "ActivityDidStartNotification");
    }
    
    @Override
    public void trackEvent(String eventId, Map<String, Object> parameters) {
        FlurryAgent.logEvent(eventId, prepareParams(parameters));
    }
    
    @Override
    public void cacheEvent(String eventId, Map<String, Object> parameters) {
        // Logs right away, exactly as trackEvent does; nothing is held back or batched here.
        FlurryAgent.logEvent(eventId, prepareParams(parameters));
    }
    
    @Override
    public void trackError(String errorId, Map<String, Object> parameters) {
        // Copies the caller's map so that map is not changed. ErrorId is put after the copy, so it
        // replaces any ErrorId the caller passed: trackError("X", {ErrorId: "Y"}) logs an "Error"
        // event with ErrorId "X".
        HashMap<String, Object> eventParameters = new HashMap<String, Object>();
        
        if (parameters != null) {
            eventParameters.putAll(parameters);
        }
        
        eventParameters.put("ErrorId", errorId);
        
        trackEvent("Error", eventParameters);
    }
    
    @Override
    public void trackError(String errorId) {
        trackError(errorId, null);
    }
    
    @Override
    public void setUserProperty(String name, String value) {
        FlurryAgent.UserProperties.set(name, value);
    }
    
    // Keeps string values; numeric values with a "_ms" or "_sec" suffix are replaced by a bucketed
    // grouping under the key without the suffix. Other values are dropped.
    private Map<String, String> prepareParams(Map<String, Object> parameters) {
        // A null map yields an empty map, not null, so FlurryAgent always gets a map.
        if (parameters == null) {
            return new HashMap<String, String>();
        }
        
        Map<String, String> processedParams = new HashMap<String, String>();
        
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            if (entry.getValue() instanceof String) {
                processedParams.put(entry.getKey(), (String)entry.getValue());
            } else if (entry.getValue() instanceof Number) {
                // The "_ms" check runs first; a Number under a key with neither suffix falls
                // through and is dropped.
                if (entry.getKey().endsWith("_ms")) {
                    long millis = ((Number)entry.getValue()).longValue();
                    final String groupingKey = entry.getKey().substring(0, entry.getKey().length() - 3);
                    // Bucket width grows with the value: up to 1000 ms uses 100, up to 10000 uses
                    // 250, above that 2500. For example "load_ms" = 1500 is over 1000 but not over
                    // 10000, so "load" gets groupingForValue(1500, 250); exactly 10000 still uses
                    // 250.
                    int intervalMillis = 100;
                    
                    if (millis > 10000L) {
                        intervalMillis = 2500;
                    } else if (millis > 1000L) {
                        intervalMillis = 250;
                    }
                    
                    processedParams.put(groupingKey, AndroidUtils.groupingForValue(millis, intervalMillis));
                } else if (entry.getKey().endsWith("_sec")) {
                    long seconds = ((Number)entry.getValue()).longValue();
                    final String groupingKey = entry.getKey().substring(0, entry.getKey().length() - 4);
                    // Same scheme in seconds: up to 120 uses 15, up to 1200 uses 60, above that
                    // 600; "wait_sec" = 300 becomes "wait" with an interval of 60.
                    int intervalSeconds = 15;
                    
                    if (seconds > 1200L) {
                        intervalSeconds = 600;
                    } else if (seconds > 120L) {
                        intervalSeconds = 60;
                    }
                    
                    processedParams.put(groupingKey, AndroidUtils.groupingForValue(seconds, intervalSeconds));
                }
            }
        }
        
        return processedParams;
    }
    
    //
    // Accessor Methods
    //
    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
    
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
