package com.galroren.util;

import java.util.Date;

public final class DateUtil {

	private DateUtil() {
		// blank
	}

	/**
	 * Formats date with a SimpleDateFormat pattern in the default zone.
	 */
	public static String format(String pattern, Date date) {
		return ThreadSafeDateParser.format(date, pattern);
	}
}
