package com.ixdaria.notification;

import java.util.List;

public final class SequentialNotifyingNotificationCenter extends BaseNotificationCenter {

    public SequentialNotifyingNotificationCenter() {
    }

    /**
     * global false: not registered as the "NotificationCenter" (see BaseNotificationCenter).
     */
    public SequentialNotifyingNotificationCenter(boolean global) {
        super(global);
    }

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
