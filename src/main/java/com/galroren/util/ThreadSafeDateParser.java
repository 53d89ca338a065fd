/*
 * Parses and formats dates with SimpleDateFormat instances cached per thread and keyed by pattern
 * plus time zone. Every public method gets its parser through getParser, which builds one the
 * first time a key is used on the current thread and reuses it after that. Parse failures are
 * rethrown as unchecked RuntimeException.
 */
package com.galroren.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * A utility class to parse Dates (in formatted String form) and do so in a thread-friendly way.
 *
 * The SimpleDateFormat class is not thread-safe. Threads should not share instances of
 * SimpleDateFormat hence the need for this class.
 */
public final class ThreadSafeDateParser {
    /**
     * Each thread gets its own map, so a cached DateFormat is only ever used by the thread that
     * created it, and the entries live as long as that thread.
     */
    private static final ThreadLocal<Map<String, DateFormat>> PARSERS = new ThreadLocal<Map<String, DateFormat>>() {
        @Override
        protected Map<String, DateFormat> initialValue() {
            return new HashMap<String, DateFormat>();
        }
    };

    private ThreadSafeDateParser() {
        // this is a utility class
    }

    private static final DateFormat getParser(String format, String timeZone) {
        // A null zone becomes the text "null", so "yyyy-MM-dd" with no zone is keyed
        // "yyyy-MM-dd-null" and is kept apart from the same pattern with an explicit zone.
        String cacheKey = String.format("%s-%s", format, timeZone);

        Map<String, DateFormat> formatToParser = PARSERS.get();

        DateFormat parser = formatToParser.get(cacheKey);

        if (parser == null) {
            parser = new SimpleDateFormat(format);

            // With no zone the parser keeps the JVM default zone. TimeZone.getTimeZone falls back
            // to GMT for an unknown ID rather than failing.
            if (timeZone != null) {
                parser.setTimeZone(TimeZone.getTimeZone(timeZone));
            }

            formatToParser.put(cacheKey, parser);

            return parser;
        }

        return parser;
    }

    public static Date parse(String s, String timeZone, String format) {
        try {
            return getParser(format, timeZone).parse(s);
        } catch (ParseException e) {
            throw new RuntimeException("Parse exception", e);
        }
    }

    public static Date parse(String s, String format) {
        try {
            return getParser(format, null).parse(s);
        } catch (ParseException e) {
            throw new RuntimeException("Parse exception", e);
        }
    }

    public static long parseLongDate(String s, String format) {
        // Gives epoch milliseconds, interpreted in the default time zone because no zone is
        // passed.
        return parse(s, format).getTime();
    }

    public static String format(Date d, String format) {
        return getParser(format, null).format(d);
    }

    public static String format(Date d, String timeZone, String format) {
        return getParser(format, timeZone).format(d);
    }

    public static String format(long time, String format) {
        return getParser(format, null).format(new Date(time));
    }
}
