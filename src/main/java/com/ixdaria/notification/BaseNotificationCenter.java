/*
 * Dispatch core for named notifications: observers register a public method taking a Notification,
 * optionally tied to one observable object, and each post collects the matching methods and hands
 * them to the subclass's postNotificationToObjectMethods. A null notification name is stored as
 * the empty string and then matches every name. Bound registrations live in a WeakHashMap keyed by
 * observable, unbound ones in a map keyed by name, and registrationsByObserver records where each
 * target's entries sit so removal can find them. Locks are always taken in the order object map,
 * name map, registrations map.
 */
package com.ixdaria.notification;

import com.ixdaria.dependencies.DependencyInjector;
import com.galroren.exception.ExceptionHandler;
import com.galroren.exception.ExceptionHandlerAware;
import com.galroren.stats.BlackHoleStatTracker;
import com.galroren.stats.StatTracker;
import com.galroren.stats.StatTrackerAware;
import com.galroren.util.StatTrackerUtil;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseNotificationCenter implements NotificationCenter, ExceptionHandlerAware, StatTrackerAware {

    private static final Logger logger = LoggerFactory.getLogger("BaseNotificationCenter");

    protected ExceptionHandler exceptionHandler;

    protected StatTracker statTracker;

    /**
     * Bound observers: observable, then notification name (empty for any), then methods. Weak keys
     * let an entry disappear once its observable is collected.
     */
    private Map<Object, Map<String, List<ObjectMethod>>> observersByObjectAndNotificationName;

    /**
     * Unbound observers by notification name; the empty name matches every post.
     */
    private Map<String, List<ObjectMethod>> observersByNotificationName;

    /**
     * Every registration made for each target, used by removeObserver to locate list entries;
     * keyed weakly by target.
     */
    private Map<Object, List<NotificationRegistration>> registrationsByObserver;

    public BaseNotificationCenter() {
        // Registers itself with DependencyInjector as "NotificationCenter"; statTracker stays a
        // BlackHoleStatTracker until setStatTracker replaces it.
        DependencyInjector.registerObject(this, "NotificationCenter");

        statTracker = new BlackHoleStatTracker();

        observersByObjectAndNotificationName = new WeakHashMap<Object, Map<String, List<ObjectMethod>>>();
        observersByNotificationName = new HashMap<String, List<ObjectMethod>>();
        registrationsByObserver = new WeakHashMap<Object, List<NotificationRegistration>>();
    }

    @Override
    public void postNotification(String name, Object object, Map<String, Object> userData) {
        // Copied so observers get their own map; a null userData becomes an empty one.
        Map<String, Object> newUserData = new HashMap<>();
        if (userData != null) {
            newUserData.putAll(userData);
        }

        final Notification notification = new Notification();
        notification.setName(name);
        notification.setObject(object);
        notification.setUserData(newUserData);

        // Matching methods are copied out under each lock, so delivery runs without holding locks
        // and observers may add or remove observers while being notified. Order: bound by name,
        // bound for any name, unbound by name, unbound for any name.
        List<ObjectMethod> objectMethods = new ArrayList<ObjectMethod>();
        if (object != null) {
            synchronized (observersByObjectAndNotificationName) {
                if (observersByObjectAndNotificationName.containsKey(object)) {
                    if (observersByObjectAndNotificationName.get(object).containsKey(name)) {
                        List<ObjectMethod> methods = observersByObjectAndNotificationName.get(object).get(name);
                        removeNulledObjectMethods(methods);

                        for (ObjectMethod method : methods) {
                            objectMethods.add(method);
                        }
                    }

                    if (observersByObjectAndNotificationName.get(object).containsKey("")) {
                        List<ObjectMethod> methods = observersByObjectAndNotificationName.get(object).get("");
                        removeNulledObjectMethods(methods);

                        for (ObjectMethod method : methods) {
                            objectMethods.add(method);
                        }
                    }
                }
            }
        }

        synchronized (observersByNotificationName) {
            if (observersByNotificationName.containsKey(name)) {
                List<ObjectMethod> methods = observersByNotificationName.get(name);
                removeNulledObjectMethods(methods);

                for (ObjectMethod method : methods) {
                    objectMethods.add(method);
                }
            }

            if (observersByNotificationName.containsKey("")) {
                List<ObjectMethod> methods = observersByNotificationName.get("");
                removeNulledObjectMethods(methods);

                for (ObjectMethod method : methods) {
                    objectMethods.add(method);
                }
            }
        }

        // The normalized name tags both the timing and the count stats.
        final String safeName = StatTrackerUtil.normalizeNameComponent(name);

        statTracker.trackThreadPerformanceStart("notification.post", new HashMap<String, String>() {{
            put("notification", safeName);
        }});

        try {
            // The post counter is recorded only when delivery returns without throwing; the timing
            // end is recorded either way.
            postNotificationToObjectMethods(notification, objectMethods);
            statTracker.trackEvent("notification.post", 1, new HashMap<String, String>() {{
                put("notification", safeName);
            }});
        } finally {
            statTracker.trackThreadPerformanceEnd("notification.post");
        }

        // Announces completion with the original name as the object, so observers can bind to one
        // notification name; skipping the finished notification itself stops the recursion.
        if (!AstarCoreNotifications.NotificationFinishedPostingNotification.equals(name)) {
            postNotification(AstarCoreNotifications.NotificationFinishedPostingNotification, name, null);
        }
    }

    /**
     * Subclasses decide how, and on which threads, the collected methods are invoked with the
     * notification.
     */
    protected abstract void postNotificationToObjectMethods(Notification notification, List<ObjectMethod> methods);

    @Override
    public void postNotification(String name, Map<String, Object> userData) {
        postNotification(name, null, userData);
    }

    @Override
    public void addObserver(Object target, String methodName, String notificationName, Object observable) {
        // Stored as the empty string, which posts treat as matching any name.
        if (notificationName == null) {
            notificationName = "";
        }

        Method method = null;

        try {
            // getMethod finds only public methods, inherited ones included, taking exactly one
            // Notification; otherwise registration fails with a RuntimeException wrapping
            // NoSuchMethodException.
            method = target.getClass().getMethod(methodName, Notification.class);
        } catch (NoSuchMethodException nsme) {
            throw new RuntimeException(nsme);
        }

        final ObjectMethod objectMethod = new ObjectMethod();
        objectMethod.setObject(target);
        objectMethod.setMethod(method);

        if (observable != null) {
            synchronized (observersByObjectAndNotificationName) {
                synchronized (registrationsByObserver) {
                    if (!observersByObjectAndNotificationName.containsKey(observable)) {
                        observersByObjectAndNotificationName.put(observable, new HashMap<String, List<ObjectMethod>>());
                    }

                    if (!observersByObjectAndNotificationName.get(observable).containsKey(notificationName)) {
                        observersByObjectAndNotificationName.get(observable).put(notificationName, new ArrayList<ObjectMethod>());
                    }

                    List<ObjectMethod> methods = observersByObjectAndNotificationName.get(observable).get(notificationName);
                    // Pruning whenever a list grows lets lists whose notifications are never
                    // posted still shed dead entries.
                    removeNulledObjectMethods(methods);

                    methods.add(objectMethod);

                    if (!registrationsByObserver.containsKey(target)) {
                        registrationsByObserver.put(target, new ArrayList<NotificationRegistration>());
                    }

                    NotificationRegistration registration = new NotificationRegistration();
                    registration.setObservable(observable);
                    registration.setObjectMethod(objectMethod);
                    registration.setNotificationName(notificationName);

                    registrationsByObserver.get(target).add(registration);
                }
            }
        } else {
            synchronized (observersByNotificationName) {
                synchronized (registrationsByObserver) {
                    if (!observersByNotificationName.containsKey(notificationName)) {
                        observersByNotificationName.put(notificationName, new ArrayList<ObjectMethod>());
                    }

                    List<ObjectMethod> methods = observersByNotificationName.get(notificationName);
                    removeNulledObjectMethods(methods);

                    methods.add(objectMethod);

                    if (!registrationsByObserver.containsKey(target)) {
                        registrationsByObserver.put(target, new ArrayList<NotificationRegistration>());
                    }

                    NotificationRegistration registration = new NotificationRegistration();
                    registration.setObjectMethod(objectMethod);
                    registration.setNotificationName(notificationName);

                    registrationsByObserver.get(target).add(registration);
                }
            }
        }
    }

    @Override
    public void addObserver(final NotificationObserver notificationObserver, String name, Object object) {
        // Anonymous classes have an empty simple name, so only named implementations trigger the
        // warning; registration proceeds either way.
        if (notificationObserver.getClass().getSimpleName().length() > 0) {
            logger.warn("Implementations of NotificationObserver should be anonymous: {}", notificationObserver);
        }

        addObserver(notificationObserver, "notificationPosted", name, object);
    }

    @Override
    public void addObserver(Object target, String methodName, String notificationName) {
        addObserver(target, methodName, notificationName, null);
    }

    @Override
    public void addObserver(NotificationObserver notificationObserver, String name) {
        // The cast selects the NotificationObserver overload; an untyped null would make the call
        // ambiguous with the target-and-method-name overload.
        addObserver(notificationObserver, name, (Object) null);
    }

    @Override
    public void removeObserver(Object target, String notificationName, Object object) {
        synchronized (observersByObjectAndNotificationName) {
            synchronized (observersByNotificationName) {
                synchronized (registrationsByObserver) {
                    List<NotificationRegistration> registrations = registrationsByObserver.get(target);
                    if (registrations == null) {
                        return;
                    }

                    ArrayList<NotificationRegistration> registrationsToRemove = new ArrayList<NotificationRegistration>();
                    for (NotificationRegistration registration : registrations) {
                        if (notificationName == null || registration.getNotificationName().equals(notificationName)) {
                            if (object == null) {
                                if (!registration.isBound()) {
                                    registrationsToRemove.add(registration);
                                }
                            } else if (object.equals(registration.getObservable())) {
                                registrationsToRemove.add(registration);
                            }
                        }
                    }

                    for (NotificationRegistration registration : registrationsToRemove) {
                        // The registration holds the observable weakly; a collected observable has
                        // already left the map. remove matches this exact ObjectMethod instance.
                        Object observable = registration.getObservable();
                        if (observable != null) {
                            observersByObjectAndNotificationName.get(observable).get(registration.getNotificationName()).remove(registration.getObjectMethod());
                        } else if (!registration.isBound()) {
                            observersByNotificationName.get(registration.getNotificationName()).remove(registration.getObjectMethod());
                        }
                    }

                    // Registrations whose observable was collected are still dropped from the
                    // target's list here.
                    registrationsByObserver.get(target).removeAll(registrationsToRemove);
                }
            }
        }
    }

    @Override
    public void removeObserver(Object target, String notificationName) {
        removeObserver(target, notificationName, null);
    }

    /**
     * Removes every registration of the target, bound or unbound, and then forgets the target.
     */
    @Override
    public void removeObserver(Object target) {
        synchronized (observersByObjectAndNotificationName) {
            synchronized (observersByNotificationName) {
                synchronized (registrationsByObserver) {
                    List<NotificationRegistration> registrations = registrationsByObserver.get(target);
                    if (registrations == null) {
                        return;
                    }

                    for (NotificationRegistration registration : registrations) {
                        Object observable = registration.getObservable();
                        if (observable != null) {
                            observersByObjectAndNotificationName.get(observable).get(registration.getNotificationName()).remove(registration.getObjectMethod());
                        } else if (!registration.isBound()) {
                            observersByNotificationName.get(registration.getNotificationName()).remove(registration.getObjectMethod());
                        }
                    }

                    registrationsByObserver.remove(target);
                }
            }
        }
    }

    /**
     * Removes entries whose weakly held target was collected; NotificationObserver targets are
     * held strongly and so stay.
     */
    private void removeNulledObjectMethods(List<ObjectMethod> methods) {
        Iterator<ObjectMethod> it = methods.iterator();
        while (it.hasNext()) {
            if (it.next().getObject() == null) {
                it.remove();
            }
        }
    }

    @Override
    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    @Override
    public void setStatTracker(StatTracker statTracker) {
        this.statTracker = statTracker;
    }

    /**
     * Pairs a target with the reflected method to call on it.
     */
    public static class ObjectMethod {
        private Object object;

        private Reference<Object> referenceToObject;

        private Method method;

        protected ObjectMethod() {

        }

        /**
         * A NotificationObserver is held strongly, so an observer referenced only by the center
         * stays registered; any other target is held weakly and is not kept alive by its
         * registration.
         */
        public void setObject(Object object) {
            if (object instanceof NotificationObserver) {
                this.object = object;
                referenceToObject = null;
            } else {
                referenceToObject = new WeakReference<Object>(object);
                this.object = null;
            }
        }

        /**
         * Null once a weakly held target has been collected.
         */
        public Object getObject() {
            if (object != null) {
                return object;
            }

            if (referenceToObject == null) {
                return null;
            }

            return referenceToObject.get();
        }

        public void setMethod(Method method) {
            this.method = method;
        }

        /**
         * Does nothing for a collected target. setAccessible lets public methods declared on
         * non-public classes, such as anonymous observers, be invoked. Any failure, including an
         * exception thrown by the observer, is rethrown as a RuntimeException.
         */
        public void invoke(Object... args) {
            Object object = getObject();

            if (object != null) {
                try {
                    method.setAccessible(true);
                    method.invoke(object, args);
                } catch (Throwable t) {
                    throw new RuntimeException("Error invoking method " + method + " on " + object, t);
                }
            }
        }
    }

    /**
     * Records where an ObjectMethod was stored; an unbound registration means the unbound list.
     * The observable is held weakly so it is not kept alive by its registrations.
     */
    private static class NotificationRegistration {
        private Reference<Object> referenceToObservable;

        private ObjectMethod objectMethod;

        private String notificationName;

        public Object getObservable() {
            return referenceToObservable == null ? null : referenceToObservable.get();
        }

        public void setObservable(Object observable) {
            this.referenceToObservable = observable == null ? null : new WeakReference<Object>(observable);
        }

        public boolean isBound() {
            return referenceToObservable != null;
        }

        public ObjectMethod getObjectMethod() {
            return objectMethod;
        }

        public void setObjectMethod(ObjectMethod objectMethod) {
            this.objectMethod = objectMethod;
        }

        public String getNotificationName() {
            return notificationName;
        }

        public void setNotificationName(String notificationName) {
            this.notificationName = notificationName;
        }
    }
}
