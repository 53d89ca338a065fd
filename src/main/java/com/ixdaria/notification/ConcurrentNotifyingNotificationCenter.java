/*
 * Delivers each notification on a cached thread pool, one task per matching method, and blocks the
 * posting thread until every task has finished. Each task passes any throwable from its observer
 * to exceptionHandler, so one failing observer does not stop the others.
 */
package com.ixdaria.notification;

import com.galroren.thread.Joinable;
import com.galroren.thread.RunnableJoinable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ConcurrentNotifyingNotificationCenter extends BaseNotificationCenter {

    private ExecutorService executorService;

    public ConcurrentNotifyingNotificationCenter() {
        executorService = Executors.newCachedThreadPool();
    }

    @Override
    protected void postNotificationToObjectMethods(final Notification notification, List<ObjectMethod> objectMethods) {
        List<Joinable> futures = new ArrayList<Joinable>(objectMethods.size());

        for (final ObjectMethod objectMethod : objectMethods) {
            RunnableJoinable future = new RunnableJoinable(new Runnable() {
                @Override
                public void run() {
                    try {
                        objectMethod.invoke(notification);
                    } catch (Throwable t) {
                        exceptionHandler.handleException(t);
                    }
                }
            });

            futures.add(future);
            executorService.execute(future);
        }

        // Joining keeps postNotification synchronous, so the finished-posting notification follows
        // completed delivery.
        for (Joinable future : futures) {
            future.join();
        }
    }
}
