package com.ixdaria.notification;

import java.util.Map;

/**
 * What a NotificationCenter delivers to observers: a name, the posting object and user data.
 */
public class Notification {

    private String name;

    private Object object;

    private Map<String, Object> userData;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Map<String, Object> getUserData() {
        return userData;
    }

    public void setUserData(Map<String, Object> userData) {
        this.userData = userData;
    }

    /**
     * The user data's value for key, or null.
     */
    public Object getUserInfoKey(String key) {
        return userData == null ? null : userData.get(key);
    }

    @Override
    public String toString() {
        return "Notification(" + name + ", " + object + ", " + userData + ")";
    }
}
