package com.ixdaria.dependencies;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A global registry of objects by id. An injection request sets a property of its target to the
 * object registered under an id: at once when the id is registered, and again each time the id is
 * registered later (null included). Objects are held strongly, requesting targets weakly.
 * The property is set through a public "set" + Property method taking the value, or else through
 * a field of that name.
 */
public class DependencyInjector {

    private static final Logger logger = LoggerFactory.getLogger("DependencyInjector");

    private static final Map<String, Object> objects = new HashMap<String, Object>();

    private static final Map<String, List<InjectionRequest>> requests = new HashMap<String, List<InjectionRequest>>();

    private static class InjectionRequest {
        private WeakReference<Object> target;

        private String property;
    }

    /**
     * Registers obj under its class's simple name.
     */
    public static void registerObject(Object obj) {
        registerObject(obj, obj.getClass().getSimpleName());
    }

    /**
     * Registers obj under id, replacing what was there (null clears it), and injects it into every
     * target that requested id.
     */
    public static void registerObject(Object obj, String id) {
        List<InjectionRequest> pending = new ArrayList<InjectionRequest>();

        synchronized (DependencyInjector.class) {
            if (obj == null) {
                objects.remove(id);
            } else {
                objects.put(id, obj);
            }

            List<InjectionRequest> list = requests.get(id);
            if (list != null) {
                pruneRequests(list);
                pending.addAll(list);
            }
        }

        // Injected outside the lock: setters may register or request in turn.
        for (InjectionRequest request : pending) {
            Object target = request.target.get();
            if (target != null) {
                inject(target, request.property, obj);
            }
        }
    }

    /**
     * Appends obj to the list registered under listId, registering a new list on first use.
     */
    @SuppressWarnings("unchecked")
    public static void registerObjectInList(Object obj, String listId) {
        List<Object> list;
        boolean created = false;
        synchronized (DependencyInjector.class) {
            list = (List<Object>) objects.get(listId);
            if (list == null) {
                list = new ArrayList<Object>();
                objects.put(listId, list);
                created = true;
            }
        }
        if (created) {
            registerObject(list, listId);
        }
        synchronized (list) {
            list.add(obj);
        }
    }

    /**
     * Requests the object registered under c's simple name, into the property named like the class
     * with a lower-case first letter.
     */
    public static void requestInjection(Object target, Class<?> c) {
        String id = c.getSimpleName();
        requestInjection(target, id, id.substring(0, 1).toLowerCase() + id.substring(1));
    }

    /**
     * Sets target's property to the object registered under id now if there is one, and again on
     * every later registration of id.
     */
    public static void requestInjection(Object target, String id, String property) {
        Object obj;
        boolean registered;

        synchronized (DependencyInjector.class) {
            List<InjectionRequest> list = requests.get(id);
            if (list == null) {
                list = new ArrayList<InjectionRequest>();
                requests.put(id, list);
            }
            pruneRequests(list);

            boolean known = false;
            for (InjectionRequest request : list) {
                if (request.target.get() == target && request.property.equals(property)) {
                    known = true;
                }
            }
            if (!known) {
                InjectionRequest request = new InjectionRequest();
                request.target = new WeakReference<Object>(target);
                request.property = property;
                list.add(request);
            }

            registered = objects.containsKey(id);
            obj = objects.get(id);
        }

        if (registered) {
            inject(target, property, obj);
        }
    }

    /**
     * The object registered under id, or null.
     */
    public static synchronized Object getObjectWithGlobalId(String id) {
        return objects.get(id);
    }

    /**
     * The object registered under c's simple name, or null.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getObjectWithClass(Class<T> c) {
        return (T) objects.get(c.getSimpleName());
    }

    private static void pruneRequests(List<InjectionRequest> list) {
        for (Iterator<InjectionRequest> i = list.iterator(); i.hasNext(); ) {
            if (i.next().target.get() == null) {
                i.remove();
            }
        }
    }

    private static void inject(Object target, String property, Object value) {
        String capitalized = property.substring(0, 1).toUpperCase() + property.substring(1);
        String setterName = "set" + capitalized;

        try {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(setterName) && method.getParameterTypes().length == 1
                        && accepts(method.getParameterTypes()[0], value)) {
                    method.setAccessible(true);
                    method.invoke(target, value);
                    return;
                }
            }

            String fieldName = property.substring(0, 1).toLowerCase() + property.substring(1);
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (String name : new String[]{property, fieldName}) {
                    Field field;
                    try {
                        field = c.getDeclaredField(name);
                    } catch (NoSuchFieldException e) {
                        continue;
                    }
                    if (accepts(field.getType(), value)) {
                        field.setAccessible(true);
                        field.set(target, value);
                        return;
                    }
                }
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        logger.warn("No setter or field '{}' on {} takes {}", property, target.getClass().getName(), value);
    }

    private static boolean accepts(Class<?> type, Object value) {
        if (value == null) {
            return !type.isPrimitive();
        }
        if (type.isPrimitive()) {
            // A primitive parameter takes its wrapper: Integer.TYPE is int, and so on.
            try {
                return value.getClass().getField("TYPE").get(null) == type;
            } catch (ReflectiveOperationException e) {
                return false;
            }
        }
        return type.isInstance(value);
    }
}
