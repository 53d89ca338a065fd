/*
 * Checks that the joinables wait for both a thread and a runnable, and that DelegatingJoinable
 * joins each member and passes the first failure to its handler instead of throwing.
 */
package com.galroren.thread;

import static org.junit.Assert.*;

import com.galroren.exception.ExceptionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class JoinableTest {

	@Test
	public void joinWaitsForThreadsAndRunnables() throws Exception {
		final AtomicInteger done = new AtomicInteger();
		Thread thread = new Thread(() -> {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			done.incrementAndGet();
		});
		RunnableJoinable runnable = new RunnableJoinable(done::incrementAndGet);
		thread.start();
		new Thread(runnable).start();

		// Join blocks up to 5000 ms across both members; the thread sleeps 50 ms first, so a count
		// of 2 proves the wait happened.
		new DelegatingJoinable(Arrays.<Joinable>asList(new ThreadJoinable(thread), runnable)).join(5000);
		assertEquals(2, done.get());
	}

	@Test
	public void firstFailureGoesToTheHandlerAfterEveryJoin() {
		final List<Throwable> handled = new ArrayList<Throwable>();
		// Never run, so only the pending interrupt ends its wait.
		RunnableJoinable failing = new RunnableJoinable(() -> { });
		Thread.currentThread().interrupt(); // makes the first await throw
		RunnableJoinable finished = new RunnableJoinable(() -> { });
		// Running it beforehand lets its await return at once.
		finished.run();

		DelegatingJoinable joinable = new DelegatingJoinable(Arrays.<Joinable>asList(failing, finished));
		joinable.setExceptionHandler(new ExceptionHandler() {
			public void handleException(Throwable t) {
				handled.add(t);
			}
		});
		joinable.join();

		// join returned normally, with one InterruptedException wrapped and handed to the handler.
		assertEquals(1, handled.size());
		assertTrue(handled.get(0).getCause() instanceof InterruptedException);
	}
}
