/*
 * Periodically copies error-level lines from the device log into the debug data store while a
 * config flag enables it. appConfigDidUpdate starts or cancels a repeating task on one background
 * thread. Each pass dumps the log with logcat and keeps lines that are not stack-trace
 * continuations or buffer headers. It appends those lines to DebugDataHelper and then clears the
 * log, so the next pass sees only newer entries. Starting and stopping are synchronized, and a
 * non-null scheduled future serves as the running flag.
 */
package com.ixdaria.android.util;

import com.ixdaria.android.DebugDataHelper;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.galroren.exception.ExceptionHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class LogWatcher implements Runnable {

    private static final String LogWatcherActiveKey = "LogWatcherActive";
    private static final String LogWatcherPeriodKey = "LogWatcherPeriod";

    /**
     * Matches lines such as "AndroidRuntime:   at com.example.Foo.run" or "AndroidRuntime: Caused
     * by: ...". A line like "AndroidRuntime: FATAL EXCEPTION: main" does not match, so the heading
     * of a crash is kept but its frames are dropped.
     */
    private static final Pattern ExceptionLinePattern = Pattern.compile("AndroidRuntime:\\s+(\\.\\.\\. [0-9]+ more|at (com|net|org|android)\\.|Caused by: )");
    /**
     * Matches logcat separator lines such as "--------- beginning of main".
     */
    private static final Pattern LogStartPattern = Pattern.compile("[\\-]+ beginning of");

    private AppConfig appConfig;
    private DebugDataHelper debugDataHelper;
    private NotificationCenter notificationCenter;
    private ExceptionHandler exceptionHandler;

    private ScheduledExecutorService executorService;
    private ScheduledFuture<?> scheduledFuture;

    public LogWatcher() {

        // A single thread means passes never overlap, and each one waits for the previous pass to
        // finish.
        executorService = Executors.newSingleThreadScheduledExecutor();

        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
        DependencyInjector.requestInjection(this, "ExceptionHandler", "exceptionHandler");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, DebugDataHelper.class);

        appConfig.registerDefaultValue(LogWatcherActiveKey, false);
        // The period is in milliseconds, so by default 15 seconds pass between the end of one pass
        // and the start of the next.
        appConfig.registerDefaultValue(LogWatcherPeriodKey, 15 * 1000);

        notificationCenter.addObserver(this, "appConfigDidUpdate", "AppConfigDidUpdateNotification");
    }

    public synchronized void appConfigDidUpdate(Notification notification) {

        boolean active = appConfig.getBoolean(LogWatcherActiveKey);
        int period = appConfig.getInteger(LogWatcherPeriodKey);

        // Only on/off transitions act here. A period changed while the watcher is running takes
        // effect only after it is turned off and on again, because the existing future is not
        // rescheduled.
        if (active == true && scheduledFuture == null) {

            // The first pass runs 1 second after the watcher is enabled.
            scheduledFuture = executorService.scheduleWithFixedDelay(this, 1 * 1000, period, TimeUnit.MILLISECONDS);
        } else if (active == false && scheduledFuture != null) {
            // Passing false lets a pass already in progress finish instead of interrupting the
            // thread mid-read.
            scheduledFuture.cancel(false);
            scheduledFuture = null;
        }
    }

    @Override
    public void run() {
        
        // Everything is caught because a scheduled task that throws gets no further executions, so
        // handling the error here keeps the watcher running.
        try {
            readLogs();

        } catch (Throwable t) {
            exceptionHandler.handleException(t);
        }
    }

    private void readLogs() throws IOException {

        // -d dumps the buffer and exits instead of following it, -v threadtime adds date, time and
        // thread ids, and *:E keeps only error level and above.
        Process logcatDump = Runtime.getRuntime().exec("logcat -v threadtime -d *:E");

        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(logcatDump.getInputStream()));

            // Deduplication covers only this one dump, so an identical line in a later pass is
            // appended again.
            Set<String> processedLines = new HashSet<String>();

            String line = null;
            do {
                line = bufferedReader.readLine();

                if (line != null) {

                    if (processedLines.contains(line) == false) {

                        if (shouldSave(line) == true) {
                            debugDataHelper.append("LogOutput", "ErrorLines", line, 25);

                            processedLines.add(line);
                        }
                    }
                }

            } while (line != null);
        } finally {
            // Closing in finally tears down the logcat process even if reading or appending
            // throws.
            closeProcess(logcatDump);
        }

        // Clearing removes what was just read, so the next dump starts from newer entries.
        Process clear = Runtime.getRuntime().exec("logcat -c");
        try {
            // The output is drained to end of stream, which waits for logcat -c to finish before
            // the process is destroyed.
            while (clear.getInputStream().read() != -1) {
            }
        } finally {
            closeProcess(clear);
        }
    }

    private static void closeProcess(Process process) throws IOException {
        try {
            process.getOutputStream().close();
            process.getInputStream().close();
            process.getErrorStream().close();
        } finally {
            // destroy runs in finally, so the process is killed even if closing one of its streams
            // throws.
            process.destroy();
        }
    }

    private boolean shouldSave(String line) {

        // Ignore lines mentioning LoggingExceptionHandler
        if (line.contains("LoggingExceptionHandler") == true) {
            return false;
        }

        // Ignore standard exception info (e.g. "at com.foo", "at org.bar")
        if (ExceptionLinePattern.matcher(line).find() == true) {
            return false;
        }

        // Ignore logcat buffer headers
        if (LogStartPattern.matcher(line).find() == true) {
            return false;
        }

        return true;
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

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }
}
