/*
 * Runs a Callable until it returns, for up to maxAttemptCount attempts, sleeping between attempts
 * for a delay the backoff function gives for the zero-based attempt number. The first failure is
 * kept. When every attempt fails, the failure callback runs and that first failure is thrown
 * wrapped in a RuntimeException. Later failures go to the exception handler as they happen. Both
 * callbacks receive an attempt count and the summed delay in milliseconds, and by default they
 * only log them.
 */
package com.galroren.aspect;

import com.galroren.exception.ExceptionHandler;
import com.galroren.exception.ExceptionHandlerAware;
import com.galroren.util.Function;
import com.galroren.util.Task;
import com.galroren.util.Tuple;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Retrier<T> implements Callable<T>, ExceptionHandlerAware {
	
	private static final Logger logger = LoggerFactory.getLogger(Retrier.class);
	
	private Callable<T> callable;
	
	/**
	 * Maps the zero-based attempt number to a sleep time in milliseconds.
	 */
	private Task<Long, Integer> backoffFunction;
	
	private Function<Tuple<Integer, Long>> successCallback;
	
	private Function<Tuple<Integer, Long>> failureCallback;

	/**
	 * This has no default. call() uses it, if set, after a success that follows a failure, and
	 * on a second failure or on an interrupt.
	 */
	private ExceptionHandler exceptionHandler;
	
	private int maxAttemptCount;
	
	
	public Retrier(Callable<T> callable, int maxAttemptCount) {
		this.setDefaults();
		
		this.callable = callable;
		this.maxAttemptCount = maxAttemptCount;
	}
	
	public Retrier(Callable<T> callable) {
		this.setDefaults();
		
		this.callable = callable;
	}
	
	/**
	 * Leaves callable null, so setCallable must be called before call().
	 */
	public Retrier() {
		this.setDefaults();
	}
	
	public T call() {
		
		T result = null;
		
		Throwable t = null;
		int attemptCount = 0;
		long totalDelay = 0;
		
		// If maxAttemptCount is zero or below, no attempt runs. The failure callback then gets a
		// total delay of 0, and the thrown RuntimeException has a null cause.
		while (attemptCount < this.maxAttemptCount) {
			try {
				result = this.callable.call();
				
				if (t != null && this.exceptionHandler != null) {
					this.exceptionHandler.handleException(t);
				}
				
				this.successCallback.run(new Tuple<Integer, Long>(attemptCount + 1, totalDelay));
				
				return result;
			} catch (Throwable ex) {
				// Only the first failure is kept as the eventual cause, and each later one is
				// passed to the exception handler at once.
				if (t == null) {
					t = ex;
				} else {
					this.exceptionHandler.handleException(ex);
				}
			}
			
			// A sleep also follows the last failed attempt. With the defaults, attempts 0, 1 and 2
			// sleep 0, 50 and 200 ms, so a full failure reports 250 ms.
			try {
				long delay = this.backoffFunction.run(attemptCount);
				totalDelay += delay;
				Thread.sleep(delay);
			} catch (InterruptedException ex) {
				// An interrupted sleep is reported to the handler, and the loop goes on to the
				// next attempt.
				this.exceptionHandler.handleException(ex);
			}
			
			attemptCount++;
		}
		
		// The count reported here is the configured maximum, not a separately counted number.
		this.failureCallback.run(new Tuple<Integer, Long>(maxAttemptCount, totalDelay));
		
		throw new RuntimeException(t);
	}
	
	private void setDefaults() {
		// The defaults are three attempts with a delay of 50 * n^2 ms, and callbacks that only log
		// at info level.
		this.maxAttemptCount = 3;
		
		this.backoffFunction = this.getExponentialBackoffFunction(50, 2);
		
		this.successCallback = new Function<Tuple<Integer, Long>>() {
			public void run(Tuple<Integer, Long> t) {
				logger.info("Retry succeeded on attempt #{} after delaying for {} ms", new Object[] {t.getItem1(), t.getItem2()});
			}
		};
		
		this.failureCallback = new Function<Tuple<Integer, Long>>() {
			public void run(Tuple<Integer, Long> t) {
				logger.info("Retry failed after attempt #{} and after delaying for {} ms", new Object[] {t.getItem1(), t.getItem2()});
			}
		};
	}
	
	private Task<Long, Integer> getExponentialBackoffFunction(final long offset, final int power) {
		return new Task<Long, Integer>() {
			public Long run(Integer attemptCount) {
				// Math.pow works in double and the result is truncated to long, e.g. attempt 3
				// gives 50 * 3^2 = 450 ms.
				return (long)(offset * Math.pow(attemptCount, power));
			}
		};
	}

	public void setExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}
	
	public void setCallable(Callable<T> callable) {
		this.callable = callable;
	}
	
	public void setBackoffFunction(Task<Long, Integer> backoffFunction) {
		this.backoffFunction = backoffFunction;
	}
	
	public void setSuccessCallback(Function<Tuple<Integer, Long>> successCallback) {
		this.successCallback = successCallback;
	}
	
	public void setFailureCallback(Function<Tuple<Integer, Long>> failureCallback) {
		this.failureCallback = failureCallback;
	}
	
	public void setMaxAttemptCount(int maxAttemptCount) {
		this.maxAttemptCount = maxAttemptCount;
	}
}
