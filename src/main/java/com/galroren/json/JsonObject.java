/*
 * Holds JSON objects in a LinkedHashMap, converts values to plain Maps and Lists, writes JSON text
 * and, through the nested Parser, reads it. The Parser walks the text once with a single cursor
 * and builds JsonObject and JsonArray instances by writing into their map and list directly. write
 * recurses the other way and also accepts plain Maps, Collections and arrays. JsonArray reuses the
 * package-level helpers toInt, toPlain, spaces and write, so a change there affects both types.
 */
package com.galroren.json;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A JSON object: string keys in insertion order. Parsed nested objects and arrays come back as
 * JsonObject and JsonArray; parsed numbers as Integer, Long or Double. Malformed text and missing keys
 * on get* throw IllegalArgumentException.
 */
public class JsonObject {

    /**
     * Insertion order decides the key order in toString, keySet and toMap. put never stores null,
     * but the parser does so for a JSON null.
     */
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public JsonObject() {
    }

    public JsonObject(String json) {
        Parser parser = new Parser(json);
        Object value = parser.parseTop();
        if (!(value instanceof JsonObject)) {
            throw new IllegalArgumentException("Not a JSON object: " + json);
        }
        // Copies the parsed entries in their order; a key repeated in the text keeps its last
        // value at the position where it first appeared.
        map.putAll(((JsonObject) value).map);
    }

    /**
     * Sets key to value and returns this; a null value removes the key.
     */
    public JsonObject put(String key, Object value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
        return this;
    }

    public boolean has(String key) {
        return map.containsKey(key);
    }

    public int length() {
        return map.size();
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    public Object get(String key) {
        // Checks containsKey rather than testing for a null result, so a key parsed from a JSON
        // null returns null while a missing key throws.
        if (!map.containsKey(key)) {
            throw new IllegalArgumentException("JsonObject[\"" + key + "\"] not found");
        }
        return map.get(key);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public String optString(String key, String defaultValue) {
        // Missing keys and JSON nulls both give defaultValue.
        Object value = map.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public int getInt(String key) {
        return toInt(get(key));
    }

    public long getLong(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            // Strings must be whole integers: "12" gives 12 and "12.5" throws, while a Double
            // value is simply truncated by longValue.
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + value);
        }
    }

    public JsonObject getJsonObject(String key) {
        return (JsonObject) get(key);
    }

    public JsonArray getJsonArray(String key) {
        return (JsonArray) get(key);
    }

    /**
     * A new map of the entries, nested objects and arrays turned into Maps and Lists.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Nested values go through toPlain, so the result holds no JsonObject or JsonArray at
            // any depth.
            result.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb, this, null, 0);
        return sb.toString();
    }

    /**
     * The JSON text with each level indented by indentFactor spaces.
     */
    public String toString(int indentFactor) {
        StringBuilder sb = new StringBuilder();
        // Example with indentFactor 2: {"a":[1]} is written over five lines, with the key indented
        // two spaces and the element four.
        write(sb, this, spaces(indentFactor), 0);
        return sb.toString();
    }

    /**
     * The JSON text with each level indented by a tab.
     */
    public String toTabbedString() {
        StringBuilder sb = new StringBuilder();
        write(sb, this, "\t", 0);
        return sb.toString();
    }

    static String spaces(int count) {
        StringBuilder sb = new StringBuilder();
        // A count of zero or less gives an empty indent, which still breaks lines but indents
        // nothing.
        for (int i = 0; i < count; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // Non-numbers are read as a double and then cast, so "7.8" gives 7, "1e3" gives 1000,
            // and values past the int range clamp to Integer.MAX_VALUE or MIN_VALUE. A JSON null
            // reaches here as "null" and throws.
            return (int) Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + value);
        }
    }

    static Object toPlain(Object value) {
        if (value instanceof JsonObject) {
            return ((JsonObject) value).toMap();
        }
        if (value instanceof JsonArray) {
            return ((JsonArray) value).toList();
        }
        return value;
    }

    static void write(StringBuilder sb, Object value, String indent, int depth) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof String || value instanceof Enum || value instanceof Character) {
            quote(sb, value.toString());
        } else if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            // JSON has no NaN or Infinity, so those values are written as null; this covers Float
            // too, through doubleValue.
            sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : value.toString());
        } else if (value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof JsonObject || value instanceof Map) {
            // A plain Map is written like a JsonObject, with each key turned into a string by
            // String.valueOf.
            Map<?, ?> m = value instanceof JsonObject ? ((JsonObject) value).map : (Map<?, ?>) value;
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : m.entrySet()) {
                sb.append(first ? "" : ",");
                first = false;
                // Each entry starts a new line one level deeper; newline does nothing when indent
                // is null.
                newline(sb, indent, depth + 1);
                quote(sb, String.valueOf(entry.getKey()));
                sb.append(indent == null ? ":" : ": ");
                write(sb, entry.getValue(), indent, depth + 1);
            }
            // An empty object writes {} with no line break inside.
            if (!first) {
                newline(sb, indent, depth);
            }
            sb.append('}');
        } else if (value instanceof JsonArray || value instanceof Collection || value.getClass().isArray()) {
            // Elements are first copied into one list so that JsonArray, Collection and primitive
            // or object arrays share one writing loop; Array.get boxes primitives.
            List<Object> items = new ArrayList<Object>();
            if (value instanceof JsonArray) {
                items.addAll(((JsonArray) value).list);
            } else if (value instanceof Collection) {
                items.addAll((Collection<?>) value);
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    items.add(Array.get(value, i));
                }
            }
            sb.append('[');
            for (int i = 0; i < items.size(); i++) {
                sb.append(i == 0 ? "" : ",");
                newline(sb, indent, depth + 1);
                write(sb, items.get(i), indent, depth + 1);
            }
            if (!items.isEmpty()) {
                newline(sb, indent, depth);
            }
            sb.append(']');
        } else {
            // Any other object is written as the quoted result of its toString.
            quote(sb, value.toString());
        }
    }

    private static void newline(StringBuilder sb, String indent, int depth) {
        if (indent != null) {
            sb.append('\n');
            for (int i = 0; i < depth; i++) {
                sb.append(indent);
            }
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    /**
     * Reads JSON text into JsonObject, JsonArray, String, Integer, Long, Double, Boolean and null.
     */
    static class Parser {

        /**
         * The text being read. pos is the index of the next unread character and only moves
         * forward, except for the one-step backtracks after lists and in expect, and the reset
         * after a bad number.
         */
        private final String s;

        private int pos;

        Parser(String s) {
            if (s == null) {
                throw new IllegalArgumentException("No JSON text");
            }
            this.s = s;
        }

        Object parseTop() {
            Object value = parseValue();
            skipWhitespace();
            // Anything but whitespace after the first value fails, e.g. "{} x".
            if (pos < s.length()) {
                throw error("Unexpected text");
            }
            return value;
        }

        private Object parseValue() {
            skipWhitespace();
            if (pos >= s.length()) {
                throw error("Unexpected end");
            }
            char c = s.charAt(pos);
            if (c == '{') {
                pos++;
                JsonObject object = new JsonObject();
                skipWhitespace();
                // peek returns 0 at the end instead of throwing, so an unclosed "{" reaches the
                // key check below and fails there.
                if (peek() == '}') {
                    pos++;
                    return object;
                }
                do {
                    skipWhitespace();
                    // Keys must be quoted, so a trailing comma as in {"a":1,} fails here because
                    // '}' is not a quote.
                    if (peek() != '"' && peek() != '\'') {
                        throw error("Expected a key");
                    }
                    String key = parseString();
                    skipWhitespace();
                    expect(':');
                    // Stores a JSON null as a null value, unlike put; a repeated key overwrites
                    // the earlier value.
                    object.map.put(key, parseValue());
                    skipWhitespace();
                } while (next() == ',');
                // The loop's last next() consumed the character that was not a comma; stepping
                // back lets expect check that character and report its position.
                pos--;
                expect('}');
                return object;
            } else if (c == '[') {
                pos++;
                JsonArray array = new JsonArray();
                skipWhitespace();
                if (peek() == ']') {
                    pos++;
                    return array;
                }
                do {
                    // An element position holding ']' as in [1,] falls through to the number
                    // branch and fails there as an unexpected value.
                    array.list.add(parseValue());
                    skipWhitespace();
                } while (next() == ',');
                pos--;
                expect(']');
                return array;
            } else if (c == '"' || c == '\'') {
                return parseString();
            } else if (s.startsWith("true", pos)) {
                pos += 4;
                return Boolean.TRUE;
            } else if (s.startsWith("false", pos)) {
                pos += 5;
                return Boolean.FALSE;
            } else if (s.startsWith("null", pos)) {
                pos += 4;
                return null;
            }
            int start = pos;
            // Takes the longest run of number characters without checking their order; the parse
            // below rejects malformed runs.
            while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
                pos++;
            }
            String number = s.substring(start, pos);
            try {
                // Plain integers become Integer when they fit, else Long, else Double: 42 gives
                // Integer, 3000000000 gives Long, and twenty digits give Double. Anything with a
                // '+' sign, a point or an exponent becomes Double, e.g. 1e2 gives 100.0.
                if (number.matches("-?\\d+")) {
                    try {
                        long l = Long.parseLong(number);
                        return l == (int) l ? Integer.valueOf((int) l) : Long.valueOf(l);
                    } catch (NumberFormatException outOfLongRange) {
                        return Double.valueOf(number);
                    }
                }
                return Double.valueOf(number);
            } catch (NumberFormatException e) {
                // Resets pos so the error points at the start of the bad value.
                pos = start;
                throw error("Unexpected value");
            }
        }

        /**
         * A string in double quotes, or in single quotes as lenient JSON writers and the app's
         * templates have them.
         */
        private String parseString() {
            // The opening quote, double or single, is also the only closing quote, so the other
            // kind is an ordinary character inside the string.
            char quote = next();
            StringBuilder sb = new StringBuilder();
            while (true) {
                // An unterminated string ends in next()'s Unexpected end error; raw control
                // characters are accepted as they are.
                char c = next();
                if (c == quote) {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                c = next();
                switch (c) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (pos + 4 > s.length()) {
                            throw error("Bad escape");
                        }
                        // Exactly four characters are read as hex; non-hex digits throw
                        // NumberFormatException, which is an IllegalArgumentException but carries
                        // no position.
                        sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    // Any other escaped character stands for itself, so \" gives ", \/ gives / and
                    // \q gives q.
                    default: sb.append(c);
                }
            }
        }

        private void skipWhitespace() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        private char peek() {
            return pos < s.length() ? s.charAt(pos) : 0;
        }

        private char next() {
            if (pos >= s.length()) {
                throw error("Unexpected end");
            }
            return s.charAt(pos++);
        }

        private void expect(char c) {
            if (next() != c) {
                // Steps back so the error position is that of the wrong character.
                pos--;
                throw error("Expected '" + c + "'");
            }
        }

        private IllegalArgumentException error(String message) {
            // The position is the 0-based character index in the text.
            return new IllegalArgumentException(message + " at " + pos + " in JSON text");
        }
    }
}
