/*
 * Wraps an ordered list of JSON values; parsing and text output are handed to JsonObject's Parser
 * and write, which read and fill the list field directly.
 */
package com.galroren.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array; see JsonObject for what parsing gives back.
 */
public class JsonArray {

    /**
     * Package-visible so JsonObject can fill it while parsing and read it while writing; unlike
     * JsonObject.put, adding null keeps a null element.
     */
    final List<Object> list = new ArrayList<Object>();

    public JsonArray() {
    }

    public JsonArray(String json) {
        // The whole text must be one array: text after it, or an object at the top, throws
        // IllegalArgumentException.
        Object value = new JsonObject.Parser(json).parseTop();
        if (!(value instanceof JsonArray)) {
            throw new IllegalArgumentException("Not a JSON array: " + json);
        }
        list.addAll(((JsonArray) value).list);
    }

    public int length() {
        return list.size();
    }

    public Object get(int index) {
        return list.get(index);
    }

    public String getString(int index) {
        Object value = list.get(index);
        // A JSON null stays null rather than becoming "null"; a number gives its toString, e.g.
        // 2.0 gives "2.0".
        return value == null ? null : value.toString();
    }

    public int getInt(int index) {
        // Truncates like JsonObject.toInt: 3.9 and the string "3.9" both give 3.
        return JsonObject.toInt(list.get(index));
    }

    public JsonObject getJsonObject(int index) {
        return (JsonObject) list.get(index);
    }

    public JsonArray getJsonArray(int index) {
        return (JsonArray) list.get(index);
    }

    public void add(Object value) {
        list.add(value);
    }

    /**
     * Appends value and returns this.
     */
    public JsonArray put(Object value) {
        list.add(value);
        return this;
    }

    public Object removeByIndex(int index) {
        return list.remove(index);
    }

    public boolean contains(Object value) {
        return list.contains(value);
    }

    /**
     * A new list of the elements, nested objects and arrays turned into Maps and Lists.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> toList() {
        List<T> result = new ArrayList<T>();
        for (Object o : list) {
            result.add((T) JsonObject.toPlain(o));
        }
        return result;
    }

    /**
     * The elements as they are, in an array of a's type.
     */
    public <T> T[] toArray(T[] a) {
        return list.toArray(a);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A null indent writes everything on one line.
        JsonObject.write(sb, this, null, 0);
        return sb.toString();
    }

    public String toString(int indentFactor) {
        StringBuilder sb = new StringBuilder();
        JsonObject.write(sb, this, JsonObject.spaces(indentFactor), 0);
        return sb.toString();
    }
}
