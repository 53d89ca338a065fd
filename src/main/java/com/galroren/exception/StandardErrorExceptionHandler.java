package com.galroren.exception;

/**
 * Prints each exception's stack trace to standard error; nothing is rethrown to the caller.
 */
public class StandardErrorExceptionHandler implements ExceptionHandler {

	@Override
	public void handleException(Throwable t) {
		t.printStackTrace(System.err);
	}
}
