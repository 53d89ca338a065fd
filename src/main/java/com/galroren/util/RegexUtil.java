/*
 * Wraps the JDK regex quoting helpers: patternEscape makes text match literally inside a pattern,
 * and replacementEscape keeps $ and backslash literal in replacement strings.
 */
package com.galroren.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtil {
	private RegexUtil() {
		// blank
	}
	
	public static String patternEscape(String input) {
		return Pattern.quote(input);
	}
	
	public static String replacementEscape(String input) {
		return Matcher.quoteReplacement(input);
	}
}
