package com.ixdaria.json;

import com.ixdaria.coding.Codable;
import com.ixdaria.coding.Coder;
import com.galroren.json.JsonArray;
import com.galroren.json.JsonObject;

import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Writes an object graph as JSON. A Codable becomes an object holding its simple class name under
 * "$class" and an "$id"; a later reference to the same instance is written as {"$ref": id}, so
 * shared objects and cycles survive (JsonUnarchiver restores them). Lists are arrays, maps are plain
 * objects, a JsonSerializable is {"$class", "$proxy"}, a Date {"$date": millis}, and an enum its
 * intValue when IntEnumerable, else its name.
 */
public class JsonArchiver implements Coder {

    private final IdentityHashMap<Object, Integer> ids = new IdentityHashMap<>();
    private JsonObject current;
    private Object root;

    public void encodeRootObject(Object object) {
        root = encodeValue(object);
    }

    /**
     * The encoded root as a JSON value (JsonObject, JsonArray, String, Number, Boolean or null).
     */
    public Object getRootJson() {
        return root;
    }

    @Override
    public String toString() {
        if (root instanceof JsonObject || root instanceof JsonArray) {
            return root.toString();
        }
        return new JsonArray().put(root).toString();
    }

    protected Object encodeValue(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        } else if (value instanceof Enum) {
            return value instanceof IntEnumerable ? (Object) ((IntEnumerable) value).intValue() : ((Enum<?>) value).name();
        } else if (value instanceof Date) {
            return new JsonObject().put("$date", ((Date) value).getTime());
        } else if (value instanceof JsonSerializable) {
            return new JsonObject().put("$class", value.getClass().getSimpleName()).put("$proxy", encodeValue(((JsonSerializable) value).toJsonProxy()));
        } else if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object element : (Collection<?>) value) {
                array.add(encodeValue(element));
            }
            return array;
        } else if (value instanceof Map) {
            JsonObject map = new JsonObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), encodeValue(entry.getValue()));
            }
            return map;
        } else if (value instanceof Codable) {
            Integer id = ids.get(value);
            if (id != null) {
                return new JsonObject().put("$ref", id);
            }
            id = ids.size() + 1;
            ids.put(value, id);

            JsonObject object = new JsonObject().put("$class", value.getClass().getSimpleName()).put("$id", id);
            JsonObject outer = current;
            current = object;
            ((Codable) value).encodeWithCoder(this);
            current = outer;
            return object;
        }
        return value.toString();
    }

    @Override
    public void encodeObject(String key, Object value) {
        current.put(key, encodeValue(value));
    }

    @Override
    public void encodeInt(String key, int value) {
        current.put(key, value);
    }

    @Override
    public void encodeBoolean(String key, boolean value) {
        current.put(key, value);
    }

    @Override
    public void encodeFloat(String key, float value) {
        current.put(key, (double) value);
    }

    @Override
    public void encodeDouble(String key, double value) {
        current.put(key, value);
    }

    @Override
    public void encodeEnum(String key, Enum<?> value) {
        current.put(key, encodeValue(value));
    }

    // An archiver only writes; decoding is JsonUnarchiver's.

    @Override
    public <T> T decodeObject(String key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int decodeInt(String key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean decodeBoolean(String key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float decodeFloat(String key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public double decodeDouble(String key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <E> E decodeEnum(String key, Class<E> enumClass) {
        throw new UnsupportedOperationException();
    }
}
