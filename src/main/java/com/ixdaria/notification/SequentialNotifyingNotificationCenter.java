/*
 * Delivers a notification to the collected methods one after another on the posting thread, in
 * list order; an observer's exception goes to exceptionHandler and delivery continues with the
 * next method.
 */
package com.ixdaria.notification;

import java.util.List;

public final class SequentialNotifyingNotificationCenter extends BaseNotificationCenter {

    @Override
    protected void postNotificationToObjectMethods(Notification notification, List<ObjectMethod> objectMethods) {
        for (ObjectMethod objectMethod : objectMethods) {
            try {
                objectMethod.invoke(notification);
            } catch (Throwable t) {
                exceptionHandler.handleException(t);
            }
        }
    }
}
