/*
 * Tests the managed pool with a factory of items whose validity a test can switch off. Borrowing
 * and returning update the active count, and returned items are lent again. A maximum blocks
 * further borrowing, and invalid items are not reused.
 */
package com.galroren.pool;

import static org.junit.Assert.*;

import org.junit.Test;

public class ManagedObjectPoolTest {

	static class Item implements Poolable {
		boolean valid = true;

		public boolean isValid() {
			return valid;
		}
	}

	private final ManagedObjectPool<Item> pool = new ManagedObjectPool<Item>();

	public ManagedObjectPoolTest() {
		pool.setFactory(Item::new);
	}

	@Test
	public void lendsAndTakesBackFactoryObjects() {
		// Used through its SimpleObjectPool type, the managed pool must behave the same way.
		SimpleObjectPool<Item> simplePool = pool;
		Item item = simplePool.borrowObject();
		assertEquals(1, pool.getActiveCount());
		assertEquals(1, pool.viewUnreturnedObjects().size());

		simplePool.returnObject(item);
		assertEquals(0, pool.getActiveCount());
		assertSame(item, simplePool.borrowObject());
	}

	@Test
	public void atItsLimitBorrowingFailsUntilAReturn() {
		pool.setMaxActive(1);
		Item item = pool.borrowObject();
		try {
			// With only one active object allowed, a second borrow must throw.
			pool.borrowObject();
			fail();
		} catch (RuntimeException expected) {
		}

		pool.returnObject(new Item()); // not borrowed here: ignored
		assertEquals(1, pool.getActiveCount());
		pool.returnObject(item);
		assertSame(item, pool.borrowObject());
	}

	@Test
	public void invalidObjectsAreNotLentAgain() {
		Item item = pool.borrowObject();
		item.valid = false;
		pool.returnObject(item);

		// The next borrow gives a different item, which here can only come from the factory.
		assertNotSame(item, pool.borrowObject());
	}
}
