/*
 * Checks several comparison rules: version parts compare as numbers, a beta sorts before its
 * release and by beta number, and an extra .0 part sorts later. Equal text also gives equal
 * versions that print back the same.
 */
package com.galroren.app;

import static org.junit.Assert.*;

import org.junit.Test;

public class VersionTest {

	@Test
	public void comparesPartsThenBetas() {
		assertTrue(new Version("1.10").greaterThan(new Version("1.9")));
		assertTrue(new Version("1.2b3").lessThan(new Version("1.2")));
		assertTrue(new Version("1.2b3").lessThan(new Version("1.2b10")));
		assertTrue(new Version("1.2").lessThan(new Version("1.2.0")));
		assertEquals(new Version("1.2b3"), new Version("1.2b3"));
		assertEquals("1.2b3", new Version("1.2b3").toString());
	}
}
