/*
 * Tests the retrier with a call that fails a set number of times before returning ok. The backoff
 * gives no delay, and a handler records each failure.
 */
package com.galroren.aspect;

import static org.junit.Assert.*;

import com.galroren.exception.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class RetrierTest {

	private final AtomicInteger calls = new AtomicInteger();
	private final List<Throwable> handled = new ArrayList<Throwable>();

	/**
	 * The first "failures" calls throw, each message carrying its call number. JUnit makes a new
	 * test instance for each test, so the counter and the list start empty.
	 */
	private Retrier<String> retrier(final int failures) {
		Retrier<String> retrier = new Retrier<String>(() -> {
			if (calls.incrementAndGet() <= failures) {
				throw new IllegalStateException("failure " + calls.get());
			}
			return "ok";
		});
		retrier.setBackoffFunction(attempt -> 0L);
		retrier.setExceptionHandler(new ExceptionHandler() {
			public void handleException(Throwable t) {
				handled.add(t);
			}
		});
		return retrier;
	}

	@Test
	public void retriesUntilTheCallSucceeds() {
		// With two failures, calls one and two throw and reach the handler, and call three returns
		// ok.
		assertEquals("ok", retrier(2).call());
		assertEquals(3, calls.get());
		assertEquals(2, handled.size());
	}

	@Test
	public void givesUpAfterMaxAttemptsWithTheFirstFailure() {
		Retrier<String> retrier = retrier(5);
		retrier.setMaxAttemptCount(2);
		try {
			retrier.call();
			fail();
		} catch (RuntimeException e) {
			// With five failures but only two attempts, the call gives up after the second attempt
			// and wraps the first failure as its cause.
			assertEquals("failure 1", e.getCause().getMessage());
		}
		assertEquals(2, calls.get());
	}
}
