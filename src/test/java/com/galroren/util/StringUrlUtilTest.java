/*
 * Spot-checks StringUtil's formatting, merging and splitting helpers and UrlUtil's URL parsing and
 * building, one sample input each.
 */
package com.galroren.util;

import static org.junit.Assert.*;

import com.galroren.text.UrlIdTextTransformer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class StringUrlUtilTest {

	@Test
	public void stringUtilFormatsAndSplits() {
		assertEquals("007", StringUtil.padIntWithZeroes(7, 3));
		// Both lists merge without the duplicate a, and the result comes out sorted.
		assertEquals("a,b,c", StringUtil.mergeCommaSeparatedStrings("b,a", "a,c"));
		assertEquals("1,234,567", StringUtil.formatDecimal(1234567));
		assertEquals("1,234.5", StringUtil.formatDecimal("1234.5"));
		// Two decimals: 12.345 yields 12.34, not 12.35, and 12.5 is padded to 12.50.
		assertEquals("12.34", StringUtil.formatAsCurrency("12.345"));
		assertEquals("12.50", StringUtil.formatAsCurrency("12.5"));
		assertEquals("foo-bar-baz", StringUtil.camelCaseToLowercaseDashSeparated("fooBarBaz"));
		// Only a matched marker pair is replaced; the lone * before b stays as text.
		assertEquals("<b>a</b> *b", StringUtil.formatOpenCloseTags("*a* *b", "*", "*", "<b>", "</b>"));
		assertEquals("cafe", StringUtil.removeDiacritics("café"));
		assertEquals("a;1", StringUtil.arrayToDelimitedString(new Object[] {"a", 1}, ";"));
		assertEquals("null", StringUtil.arrayToDelimitedString(new Object[] {null}, ";"));
		// Blank pieces are skipped and each number is trimmed before parsing.
		assertEquals(Arrays.asList(1, 20), StringUtil.splitAndParseInt(" 1, ,20", ","));
		assertEquals(Arrays.asList("a-b"), StringUtil.transformEachInCollection(Arrays.asList("A B"), new UrlIdTextTransformer()));
		// Each path segment but the last becomes a nested object, and the last, c, lands in the
		// items array of b.
		assertEquals(1, StringUtil.buildJsonTreeFromPaths(Arrays.asList("a/b/c"), "/").getJsonObject("a").getJsonObject("b").getJsonArray("items").length());
	}

	@Test
	public void urlUtilReadsAndBuildsUrls() {
		String url = "http://www.example.com:8080/dir/page.html?a=1&b=two%20words";
		assertEquals("two words", UrlUtil.getParameter(url, "b"));
		assertEquals("1", UrlUtil.getParameters(url).get("a"));
		assertEquals("example.com", UrlUtil.getDomain(url));
		assertEquals(":8080", UrlUtil.getPortString(url));
		// A relative name resolves against the page's directory, keeping the scheme, host and
		// port.
		assertEquals("http://www.example.com:8080/dir/img.png", UrlUtil.makeAbsoluteUrl("img.png", url));
		// Port 443 with https is left out of the result, and the space is encoded as +.
		assertEquals("https://h/p?q=a+b", UrlUtil.buildUrl("https", "h", 443, "/p", Collections.singletonMap("q", "a b")));
		// A repeated key yields one pair per occurrence, in order, so the first pair holds x.
		assertEquals("x", UrlUtil.extractParametersAsList("?k=x&k=y&e=").get(0).getItem2());
	}
}
