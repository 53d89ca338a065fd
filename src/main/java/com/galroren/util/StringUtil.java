package com.galroren.util;

import com.galroren.json.JsonArray;
import com.galroren.json.JsonObject;
import com.galroren.text.TextTransformer;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collection of utility methods oriented towards string manipulation tasks or creating text output from objects
 */
public final class StringUtil {
    /**
     * The pattern "0.0#" always prints one fraction digit and at most two: 1.0 gives "1.0", 1.5
     * gives "1.5", 1.234 gives "1.23".
     */
    private static final DecimalFormat MemoryDecimalFormat = new DecimalFormat("0.0#");

    private StringUtil() {

    }

    /**
     * The result keeps the source's iteration order, one transformed entry per element.
     */
    public static List<String> transformEachInCollection(Collection<String> source, TextTransformer textTransformer) {
        List<String> result = new ArrayList<String>(source.size());

        for (String e : source) {
            result.add(textTransformer.transform(e));
        }

        return result;
    }

    /**
     * Quoting makes both arguments literal, so regex metacharacters in pattern and "$" or "\" in
     * replacement are copied as plain text rather than read as groups.
     */
    public static String replaceAllSafely(String source, String pattern, String replacement) {
        return source.replaceAll(Pattern.quote(pattern), Matcher.quoteReplacement(replacement));
    }

    public static String utf8StringFromBytes(byte[] data) {
        return stringFromBytes(data, "UTF-8");
    }

    public static byte[] utf8BytesFromString(String s) {
        return bytesFromString(s, "UTF-8");
    }

    /**
     * A name the JVM does not know surfaces as a RuntimeException instead of the checked
     * exception.
     */
    public static String stringFromBytes(byte[] data, String encoding) {
        try {
            return new String(data, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 is dead, head for the hills.");
        }
    }

    public static byte[] bytesFromString(String s, String encoding) {
        try {
            return s.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 is dead, head for the hills.");
        }
    }

    /**
     * Never truncates: an input already at or beyond length comes back unchanged.
     */
    public static String padBeginning(final String input, final char padCharacter, final int length) {
        StringBuilder sb = new StringBuilder(input);
        while (sb.length() < length) {
            sb.insert(0, padCharacter);
        }

        return sb.toString();
    }

    /**
     * Example: value 7 with length 3 gives "007".
     */
    public static String padIntWithZeroes(final int value, final int length) {
        return StringUtil.padBeginning(Integer.toString(value), '0', length);
    }

    public static String padEnd(final String input, final char padCharacter, final int length) {
        StringBuilder sb = new StringBuilder(input);
        while (sb.length() < length) {
            sb.append(padCharacter);
        }

        return sb.toString();
    }

    /**
     * Tokens are deduplicated and sorted but not trimmed, so " b" and "b" stay distinct. Example:
     * "b,a" merged with "a,c" gives "a,b,c".
     */
    public static String mergeCommaSeparatedStrings(String oldValue, String newValue) {
        Set<String> atoms = new HashSet<String>();

        if (hasText(oldValue)) {
            String[] oldTokens = oldValue.split(",");
            for (String old : oldTokens) {
                if (hasText(old)) {
                    atoms.add(old);
                }
            }
        }

        if (hasText(newValue)) {
            String[] newTokens = newValue.split(",");
            for (String n : newTokens) {
                if (hasText(n)) {
                    atoms.add(n);
                }
            }
        }

        List<String> atomList = new ArrayList<String>(atoms);
        Collections.sort(atomList);

        return collectionToDelimitedString(atomList, ",", "", "");
    }

    /**
     * Runs of whitespace collapse to one space; leading whitespace leaves one leading space
     * because split yields an empty first token.
     */
    public static String capitalizeAllWords(String s) {
        String[] tokens = s.split("\\s+");
        StringBuilder result = new StringBuilder(s.length());
        int i = 0;
        for (String t : tokens) {
            if (i++ > 0) {
                result.append(" ");
            }

            result.append(capitalize(t));
        }

        return result.toString();
    }

    /**
     * Example with "/": "a/b/c" yields {a:{b:{items:[{path:"a/b/c",name:"c"}]}}}. A path with a
     * single segment adds nothing because the loop needs at least two parts.
     */
    public static JsonObject buildJsonTreeFromPaths(List<String> paths, String delimiter) {
        JsonObject root = new JsonObject();

        for (String path : paths) {
            // The delimiter is quoted because split treats it as a regex; empty segments are
            // dropped and the rest trimmed.
            List<String> parts = split(path, Pattern.quote(delimiter));

            JsonObject current = root;

            for (int i = 0; i < parts.size() - 1; i++) {
                if (!current.has(parts.get(i))) {
                    current.put(parts.get(i), new JsonObject());
                }

                current = current.getJsonObject(parts.get(i));

                // On the last parent segment the leaf is recorded under "items" rather than as a
                // nested object.
                if (i == parts.size() - 2) {
                    if (!current.has("items")) {
                        current.put("items", new JsonArray());
                    }

                    current.getJsonArray("items").put(new JsonObject().put("path", path).put("name", parts.get(parts.size() - 1)));
                }
            }
        }

        return root;
    }

    /**
     * The delimiter is a regular expression. For blank input: without trim the input itself is
     * returned as the only element, with trim and keepEmpties a single "", otherwise an empty
     * list.
     */
    public static List<String> split(String s, String delimiter, boolean trim, boolean keepEmpties) {
        List<String> tokens = new ArrayList<String>();

        if (hasText(s)) {
            String[] parts = s.split(delimiter);

            for (String t : parts) {
                if (trim) {
                    t = t.trim();
                }

                if (!keepEmpties) {
                    if (hasText(t)) {
                        tokens.add(t);
                    }
                } else {
                    tokens.add(t);
                }
            }
        } else {
            if (!trim) {
                tokens.add(s);
            } else if (keepEmpties) {
                tokens.add("");
            }
        }

        return tokens;
    }

    /**
     * Truncates to two decimals rather than rounding. Examples: "12.345" gives "12.34", "12.5"
     * gives "12.50", "12." gives "12.00", "12" gives "12.00".
     */
    public static String formatAsCurrency(String c) {
        if (c.contains(".")) {
            if (c.indexOf('.') < c.length() - 3) {
                c = c.substring(0, c.indexOf('.') + 3);
            } else if (c.indexOf('.') > c.length() - 3) {
                int charCount = 3 - (c.length() - c.indexOf('.'));
                c = padEnd(c, '0', c.length() + charCount);
            }
        } else {
            c += ".00";
        }

        return c;
    }

    /**
     * Example: 1234567 has 7 digits; 7 % 3 = 1, so "1," leads and "234567" follows in groups:
     * "1,234,567". With 123456 the leading group is skipped: "123,456".
     */
    public static String formatDecimal(final long decimalNumber) {
        if (decimalNumber < 1000) {
            return Long.toString(decimalNumber);
        } else {
            StringBuilder sb = new StringBuilder();

            String s = Long.toString(decimalNumber);
            if (s.length() % 3 > 0) {
                sb.append(s.substring(0, s.length() % 3));
                sb.append(",");

                s = s.substring(s.length() % 3);
            }

            int count = s.length() / 3;
            for (int i = 0; i < count; i++) {
                sb.append(s.substring(i * 3, (i + 1) * 3));
                if (i < count - 1) {
                    sb.append(",");
                }
            }

            return sb.toString();
        }
    }

    /**
     * Only the integer part is grouped; the fraction is appended as given. Example: "1234.5" gives
     * "1,234.5".
     */
    public static String formatDecimal(final String decimalNumber) {
        String num = decimalNumber.toString();
        String decimalComponent = "";
        if (num.contains(".")) {
            decimalComponent = num.substring(num.indexOf('.'));
            num = num.substring(0, num.indexOf('.'));
        }

        String sign = "";
        if (num.startsWith("-")) {
            sign = "-";
            num = num.substring(1);
        }

        if (num.length() < 4) {
            return sign + num + decimalComponent;
        } else {
            StringBuilder sb = new StringBuilder(sign);

            if (num.length() % 3 > 0) {
                sb.append(num.substring(0, num.length() % 3));
                sb.append(",");

                num = num.substring(num.length() % 3);
            }

            int count = num.length() / 3;
            for (int i = 0; i < count; i++) {
                sb.append(num.substring(i * 3, (i + 1) * 3));
                if (i < count - 1) {
                    sb.append(",");
                }
            }

            sb.append(decimalComponent);

            return sb.toString();
        }
    }

    /**
     * Trims every token and drops empty ones, so blank input gives an empty list.
     */
    public static List<String> split(String s, String delimiter) {
        return split(s, delimiter, true, false);
    }

    /**
     * A token that is not an int throws NumberFormatException and aborts the whole parse.
     */
    public static List<Integer> splitAndParseInt(String s, String delimiter) {
        List<String> rawList = split(s, delimiter);

        List<Integer> ints = new ArrayList<Integer>();
        for (String i : rawList) {
            ints.add(Integer.parseInt(i));
        }

        return ints;
    }

    public static List<Long> splitAndParseLong(String s, String delimiter) {
        List<String> rawList = split(s, delimiter);

        List<Long> longs = new ArrayList<Long>();
        for (String l : rawList) {
            longs.add(Long.parseLong(l));
        }

        return longs;
    }

    /**
     * Only digits pass, so signs and decimal points fail, and the empty string returns true.
     */
    public static boolean isInteger(String i) {
        for (int x = 0; x < i.length(); x++) {
            if (!Character.isDigit(i.charAt(x))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Open and close tags alternate; an open tag is replaced only when a close tag appears
     * somewhere after it. Example with "*" for both: "*a* *b" gives openReplacement + "a" +
     * closeReplacement + " *b".
     */
    public static String formatOpenCloseTags(String s, String openTag, String closeTag, String openReplacement, String closeReplacement) {
        StringBuilder result = new StringBuilder(s.length());
        boolean open = false;

        for (int i = 0; i < s.length();) {
            if (open && i <= s.length() - closeTag.length() && s.substring(i, i + closeTag.length()).equals(closeTag)) {
                result.append(closeReplacement);
                open = !open;
                i += closeTag.length();
            } else if (!open && i <= s.length() - openTag.length() && s.substring(i, i + openTag.length()).equals(openTag)) {
                if (countOccurrencesOf(s.substring(i + openTag.length()), closeTag) > 0) {
                    result.append(openReplacement);
                    open = !open;
                    i += openTag.length();
                } else {
                    result.append(s.charAt(i));
                    i++;
                }
            } else {
                result.append(s.charAt(i));
                i++;
            }
        }

        return result.toString();
    }

    /**
     * Requires a non-empty string, since charAt(0) is read unconditionally. Example: "fooBarBaz"
     * gives "foo-bar-baz".
     */
    public static String camelCaseToLowercaseDashSeparated(String s) {
        StringBuilder result = new StringBuilder((int)(s.length() * 1.1));

        result.append(Character.toLowerCase(s.charAt(0)));

        for (int i = 1; i < s.length(); i++) {
            if (Character.isUpperCase(s.charAt(i))) {
                result.append('-');
                result.append(Character.toLowerCase(s.charAt(i)));
            } else {
                result.append(s.charAt(i));
            }
        }

        return result.toString();
    }

    /**
     * Example: 1536 with useSi false gives exp 1 and "1.5 KiB"; 1500 with useSi true gives "1.5
     * kB". Values below the unit print as plain bytes.
     */
    public static String bytesToMemoryString(long bytes, boolean useSi) {
        int unit = useSi ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // exp ranges from 1 to 6 for any long, so exp - 1 indexes the six-letter prefix string.
        String pre = (useSi ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (useSi ? "" : "i");

        String formatted;
        synchronized (MemoryDecimalFormat) {
            formatted = MemoryDecimalFormat.format(bytes / Math.pow(unit, exp));
        }

        return String.format("%s %sB", formatted, pre);
    }

    public static String convertIso8859ToUtf8(String s) {
        try {
            Charset charset = Charset.forName("ISO-8859-1");
            CharsetEncoder encoder = charset.newEncoder();

            CharBuffer cb = CharBuffer.wrap(s);
            ByteBuffer bb = encoder.encode(cb);

            return new String(bb.array(), "UTF-8");
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Check whether the given {@code CharSequence} contains actual <em>text</em>.
     * <p>More specifically, this method returns {@code true} if the
     * {@code CharSequence} is not {@code null}, its length is greater than
     * 0, and it contains at least one non-whitespace character.
     * <p><pre class="code">
     * StringUtil.hasText(null) = false
     * StringUtil.hasText("") = false
     * StringUtil.hasText(" ") = false
     * StringUtil.hasText("12345") = true
     * StringUtil.hasText(" 12345 ") = true
     * </pre>
     * @param str the {@code CharSequence} to check (may be {@code null})
     * @return {@code true} if the {@code CharSequence} is not {@code null},
     * its length is greater than 0, and it does not contain whitespace only
     * @see Character#isWhitespace
     */
    public static boolean hasText(CharSequence str) {
        if (!hasLength(str)) {
            return false;
        }

        int strLen = str.length();
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check that the given CharSequence is neither {@code null} nor of length 0.
     * Note: Will return {@code true} for a CharSequence that purely consists of whitespace.
     * <p><pre class="code">
     * StringUtil.hasLength(null) = false
     * StringUtil.hasLength("") = false
     * StringUtil.hasLength(" ") = true
     * StringUtil.hasLength("Hello") = true
     * </pre>
     * @param str the CharSequence to check (may be {@code null})
     * @return {@code true} if the CharSequence is not null and has length
     * @see #hasText(CharSequence)
     */
    public static boolean hasLength(CharSequence str) {
        return (str != null && str.length() > 0);
    }

    /**
     * Capitalize a {@code String}, changing the first letter to
     * upper case as per {@link Character#toUpperCase(char)}.
     * No other letters are changed.
     * @param str the String to capitalize, may be {@code null}
     * @return the capitalized String, {@code null} if null String input
     */
    public static String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }

        return new StringBuilder(str.length()).append(Character.toUpperCase(str.charAt(0))).append(str.substring(1)).toString();
    }

    /**
     * Count the occurrences of the substring {@code sub} in string {@code str}.
     * @param str string to search in. Return 0 if this is null.
     * @param sub string to search for. Return 0 if this is null.
     */
    public static int countOccurrencesOf(String str, String sub) {
        // Matches do not overlap: "aaaa" contains "aa" twice, not three times.
        if (str == null || sub == null || str.length() == 0 || sub.length() == 0) {
            return 0;
        }

        int count = 0;
        int pos = 0;
        int idx;
        while ((idx = str.indexOf(sub, pos)) != -1) {
            ++count;
            pos = idx + sub.length();
        }

        return count;
    }

    /**
     * Convenience method to convert a Collection into a delimited string.
     * For example, Lists ["a", "b"] -> "a,b".
     * Useful for {@code toString()} implementations.
     * @param coll collection to convert
     * @param delim delimiter to use (typically a ",")
     * @param prefix string to start each element with
     * @param suffix string to end each element with
     */
    public static String collectionToDelimitedString(Collection<?> coll, String delim, String prefix, String suffix) {
        if (CollectionUtil.isEmpty(coll)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        Iterator<?> it = coll.iterator();
        while (it.hasNext()) {
            sb.append(prefix).append(it.next()).append(suffix);
            if (it.hasNext()) {
                sb.append(delim);
            }
        }

        return sb.toString();
    }

    /**
     * Convenience method to return a String array as a delimited (e.g. CSV)
     * String. For example, if given an array of "Banana", "Orange", "Apple",
     * this method would return "Banana, Orange, Apple".
     * @param arr array to display. Elements may be of any type (toString will be called on each element).
     * @param delim delimiter to use (typically a ",")
     */
    public static String arrayToDelimitedString(Object[] arr, String delim) {
        if (ArrayUtils.isEmpty(arr)) {
            return "";
        }

        if (arr.length == 1) {
            return ObjectUtils.nullSafeToString(arr[0]);
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            if (i > 0) {
                sb.append(delim);
            }

            sb.append(arr[i]);
        }

        return sb.toString();
    }

    /**
     * NFD splits a letter such as "é" into "e" plus a combining mark, and dropping the marks
     * leaves "e". Letters with no decomposition are kept as they are.
     */
    public static String removeDiacritics(String txt) {
        String normalized = Normalizer.normalize(txt, Normalizer.Form.NFD);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < normalized.length(); i++) {
            if (Character.getType(normalized.charAt(i)) != Character.NON_SPACING_MARK) {
                sb.append(normalized.charAt(i));
            }
        }

        return sb.toString();
    }

    /**
     * Integer division truncates toward zero. Example: 137 with size 50 gives "100-150"; -7 with
     * size 10 gives "0-10". A size of zero throws ArithmeticException.
     */
    public static String rangeForValue(long value, int incrementSize) {
        long low = (value / incrementSize) * incrementSize;
        return String.format(Locale.getDefault(), "%d-%d", low, low + incrementSize);
    }

    public static String clipEndCharacters(String s, int numCharacters) {
        if (s == null || s.length() == 0) {
            return s;
        }

        // never clip more than the whole string; negative counts clip nothing
        int count = Math.max(0, Math.min(numCharacters, s.length()));

        return s.substring(0, s.length() - count);
    }
}
