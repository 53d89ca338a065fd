package com.galroren.exception;

/**
 * An interface for objects that hand the exceptions they catch to an ExceptionHandler.
 */
public interface ExceptionHandlerAware {
    void setExceptionHandler(ExceptionHandler exceptionHandler);
}
