/*
 * Rebuilds an object graph from JSON written by JsonArchiver. decode parses the text and hands it
 * to decodeValue, which walks it recursively: arrays become lists, marked objects become dates,
 * proxies or Codables, and other objects become maps. While a Codable fills itself through
 * initializeWithCoder, the JSON object being read is held in current, and the decode methods read
 * their keys from it. Instances are recorded under their "$id" so that "$ref" can return them
 * later. Each unarchiver keeps its ids for its whole life, so a fresh one is used for each
 * document.
 */
package com.ixdaria.json;

import com.ixdaria.cardgame.CardGameKeyedObjectFactory;
import com.ixdaria.coding.Codable;
import com.ixdaria.coding.Coder;
import com.galroren.json.JsonArray;
import com.galroren.json.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads what JsonArchiver wrote. Objects are made by the delegate or the keyed object factory from
 * their "$class" name and filled through initializeWithCoder; "$ref" gives back the same instance.
 */
public class JsonUnarchiver implements Coder {

    /**
     * Used unless setObjectFactory replaces it; it is asked only after the delegate returns null.
     */
    private CardGameKeyedObjectFactory objectFactory = new CardGameKeyedObjectFactory();
    private JsonUnarchiverDelegate jsonUnarchiverDelegate;
    private final Map<Integer, Object> objectsById = new HashMap<>();
    private JsonObject current;

    @SuppressWarnings("unchecked")
    public <T> T decode(String json) {
        String trimmed = json.trim();
        // Text that does not start with "[" is parsed as an object.
        Object value = trimmed.startsWith("[") ? new JsonArray(trimmed) : new JsonObject(trimmed);
        // JsonArchiver.toString wraps a root that is not an object or array in a one-element
        // array. Such an array, holding a string, number or boolean, is therefore decoded as that
        // bare value, not as a list.
        if (value instanceof JsonArray && ((JsonArray) value).length() == 1 && !(((JsonArray) value).get(0) instanceof JsonObject)) {
            value = ((JsonArray) value).get(0);
        }
        return (T) decodeValue(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T decodeJson(Object json) {
        return (T) decodeValue(json);
    }

    protected Object decodeValue(Object value) {
        if (value instanceof JsonArray) {
            JsonArray array = (JsonArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(decodeValue(array.get(i)));
            }
            return list;
        } else if (value instanceof JsonObject) {
            JsonObject object = (JsonObject) value;
            if (object.has("$ref")) {
                // A "$ref" to an id not yet recorded gives null.
                return objectsById.get(object.getInt("$ref"));
            } else if (object.has("$date")) {
                return new Date(object.getLong("$date"));
            } else if (object.has("$class")) {
                Object instance = createObject(object.getString("$class"));
                // Proxy objects are never recorded under an id, and JsonArchiver writes none for
                // them.
                if (object.has("$proxy")) {
                    ((JsonSerializable) instance).initializeWithJsonProxy(decodeValue(object.get("$proxy")));
                    return instance;
                }
                // The instance is recorded before it is filled, so a "$ref" back to it from inside
                // its own fields (a cycle) resolves to this same instance.
                if (object.has("$id")) {
                    objectsById.put(object.getInt("$id"), instance);
                }
                // Restoring the outer object after the nested decode lets the parent go on reading
                // its own keys.
                JsonObject outer = current;
                current = object;
                ((Codable) instance).initializeWithCoder(this);
                current = outer;
                return instance;
            }
            // LinkedHashMap keeps the keys in the order keySet gives them.
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : object.keySet()) {
                map.put(key, decodeValue(object.get(key)));
            }
            return map;
        }
        return value;
    }

    protected Object createObject(String className) {
        Object instance = jsonUnarchiverDelegate != null ? jsonUnarchiverDelegate.createObjectForClassName(className) : null;
        if (instance == null) {
            instance = objectFactory.createObject(className);
        }
        if (instance == null) {
            throw new IllegalArgumentException("No object for class name " + className);
        }
        return instance;
    }

    private Object raw(String key) {
        // A missing key reads as null, so decodeObject returns null and the number, boolean and
        // enum readers fall back to their defaults.
        return current.has(key) ? current.get(key) : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T decodeObject(String key) {
        return (T) decodeValue(raw(key));
    }

    @Override
    public int decodeInt(String key) {
        Object value = raw(key);
        // Any non-number, a missing key included, decodes as 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Override
    public boolean decodeBoolean(String key) {
        // Only a stored true gives true; a string "true" gives false.
        return Boolean.TRUE.equals(raw(key));
    }

    @Override
    public float decodeFloat(String key) {
        Object value = raw(key);
        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }

    @Override
    public double decodeDouble(String key) {
        Object value = raw(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0d;
    }

    @Override
    public <E> E decodeEnum(String key, Class<E> enumClass) {
        Object value = raw(key);
        if (value == null) {
            return null;
        }
        for (E constant : enumClass.getEnumConstants()) {
            // A stored number is matched only against the intValue of IntEnumerable constants,
            // never an ordinal: 2 finds the constant whose intValue() is 2. A string is matched by
            // name.
            if (value instanceof Number ? constant instanceof IntEnumerable && ((IntEnumerable) constant).intValue() == ((Number) value).intValue()
                    : ((Enum<?>) constant).name().equals(value)) {
                return constant;
            }
        }
        // An unknown number or name gives null rather than an exception.
        return null;
    }

    // An unarchiver only reads.

    @Override
    public void encodeObject(String key, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void encodeInt(String key, int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void encodeBoolean(String key, boolean value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void encodeFloat(String key, float value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void encodeDouble(String key, double value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void encodeEnum(String key, Enum<?> value) {
        throw new UnsupportedOperationException();
    }

    public void setObjectFactory(CardGameKeyedObjectFactory objectFactory) {
        this.objectFactory = objectFactory;
    }

    public void setJsonUnarchiverDelegate(JsonUnarchiverDelegate jsonUnarchiverDelegate) {
        this.jsonUnarchiverDelegate = jsonUnarchiverDelegate;
    }
}
