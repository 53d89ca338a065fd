/*
 * Drives MemoryKeyValueStore through four of its types (the store itself, KeySearcher, ObjectCache
 * and ExpiringKeyValueStore) with a clock the test sets by assigning the now field.
 */
package com.galroren.storage;

import static org.junit.Assert.*;

import com.galroren.cache.ObjectCache;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class MemoryKeyValueStoreTest {

	private long now = 1000;

	private final MemoryKeyValueStore<String> store = new MemoryKeyValueStore<String>();

	public MemoryKeyValueStoreTest() {
		// The lambda reads now on each call, so later assignments to the field move the store's
		// clock without another setter call.
		store.setTimeSource(() -> now);
	}

	@Test
	public void storesSearchesAndRemoves() {
		store.put("card.a", "A");
		store.put("card.k", "K");
		store.put("other", "O");
		assertEquals("A", store.get("card.a"));
		KeySearcher searcher = store;
		assertEquals(new HashSet<String>(Arrays.asList("card.a", "card.k")), searcher.getKeys("card."));

		store.remove("card.a");
		assertNull(store.get("card.a"));
		ObjectCache<String> cache = store;
		assertEquals(2, cache.getSize());
		cache.clear();
		assertNull(cache.get("other"));
	}

	@Test
	public void entriesExpireByTheTimeSource() {
		ExpiringKeyValueStore<String> expiring = store;
		// Put at 1000 with lifetime 10: still returned at 1010 and gone at 1011, so an entry lives
		// through its exact expiry instant.
		expiring.put("k", "v", 10);
		now = 1010;
		assertEquals("v", expiring.get("k"));
		now = 1011;
		assertNull(expiring.get("k"));

		// now is still 1011 for both calls, so the 5 ms lifetime makes 1016 the last instant the
		// entry is returned and 1017 the first it is gone.
		expiring.put("k", "v", 10);
		expiring.setLifetimeMillis("k", 5);
		now = 1016;
		assertEquals("v", expiring.get("k"));
		now = 1017;
		assertNull(expiring.get("k"));
	}
}
