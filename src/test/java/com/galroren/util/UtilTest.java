package com.galroren.util;

import static org.junit.Assert.*;

import com.galroren.hash.Md5Hasher;

import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import org.junit.Test;

public class UtilTest {

	private static final long NewYear2020 = 1577836800000L;

	@Test
	public void randomUtilRepeatsForASeedAndStaysInBounds() {
		assertEquals(RandomUtil.randomWordFromLong(42), RandomUtil.randomWordFromLong(42));
		assertTrue(RandomUtil.randomWord(new Random(1)).matches("[a-z]{4,10}"));
		assertTrue(RandomUtil.randomString(20, "A0").matches("[A-Z0-9]{20}"));
		assertTrue(StateUtil.getAbbreviations().contains(RandomUtil.randomStateAbbreviation()));
		assertEquals("b", RandomUtil.randomSelection(Arrays.asList("b")));
		assertTrue(RandomUtil.randomBoolean(1) && !RandomUtil.randomBoolean(0));
		for (int i = 0; i < 100; i++) {
			long value = RandomUtil.randomLong(3);
			assertTrue(value >= 0 && value < 3);
			Date date = RandomUtil.randomDate(new Date(NewYear2020), new Date(NewYear2020 + 2));
			assertTrue(date.getTime() - NewYear2020 < 2);
		}
	}

	@Test
	public void shortCodesShiftLaterDigitsAndPad() {
		assertEquals("3", ShortCodeUtil.createShortCode(0, 4));
		assertEquals("36kc", ShortCodeUtil.createShortCode(0, 4, true));
		assertEquals("3k", ShortCodeUtil.createShortCode(31, 0));
		assertEquals(ShortCodeUtil.createShortCode("abc", 6), ShortCodeUtil.createShortCode("abc".hashCode(), 6));
	}

	@Test
	public void datesParseAndFormatInTheGivenZone() {
		assertEquals(NewYear2020, ThreadSafeDateParser.parse("2020-01-01 00:00", "GMT", "yyyy-MM-dd HH:mm").getTime());
		assertEquals("2020-01-01 00:00", ThreadSafeDateParser.format(new Date(NewYear2020), "GMT", "yyyy-MM-dd HH:mm"));
		assertEquals("2020-07", DateUtil.format("yyyy-MM", new Date(NewYear2020 + 200L * 86400000)));
	}

	@Test
	public void smallHelpers() {
		assertEquals("O''Brien", SqlUtility.escape("O'Brien"));
		assertTrue("a.b".matches(RegexUtil.patternEscape("a.b")));
		assertFalse("axb".matches(RegexUtil.patternEscape("a.b")));
		assertEquals("$1", "x".replaceAll("x", RegexUtil.replacementEscape("$1")));
		RoundRobinIntegerSequence sequence = new RoundRobinIntegerSequence();
		sequence.setItemCount(3);
		assertEquals(Integer.valueOf(1), sequence.getItem(7));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", new Md5Hasher().hash(""));
	}
}
