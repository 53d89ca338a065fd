package com.galroren.thread;

import com.galroren.exception.ExceptionHandler;
import com.galroren.exception.ExceptionHandlerAware;
import com.galroren.exception.StandardErrorExceptionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Composite implementation of the {@code Joinable} interface to allow for relaying any number of instances of said
 * interface.  If an exception is encountered during any call in this implementation, the first one is handled by whatever
 * {@code ExceptionHandler} has been set, allowing for modification of the propagated exception.
 *
 * @see Joinable
 * @see ExceptionHandler
 */
public class DelegatingJoinable implements Joinable, ExceptionHandlerAware {

  /**
   * A collection of instances of the Joinable interface to relay calls to.
   */
  private List<Joinable> joinables;

  /**
   * The exception handler for handling any exceptions that arise during a join(long) or join() call into this instance.
   *
   * This is defaulted to a StandardErrorExceptionHandler, but it can be changed via setExceptionHandler(ExceptionHandler).
   *
   * @see ExceptionHandler
   * @see StandardErrorExceptionHandler
   * @see #setExceptionHandler(ExceptionHandler)
   */
  private ExceptionHandler exceptionHandler;

  /**
   * Constructor.  Initializes the internal collection of joinables with a new, empty instance of ArrayList&lt;Joinable&gt;.
   */
  public DelegatingJoinable() {
    this.exceptionHandler = new StandardErrorExceptionHandler();
    this.joinables = new ArrayList<Joinable>();
  }

  /**
   * Constructor.  Sets the internal collection of joinables to a new ArrayList&lt;Joinable&gt; initialized with the provided
   * list.
   *
   * @param joinables The Joinables to relay all calls to
   */
  public DelegatingJoinable(List<Joinable> joinables) {
    this.exceptionHandler = new StandardErrorExceptionHandler();
    // Copies the given list, whereas setJoinables keeps the caller's reference.
    this.joinables = new ArrayList<Joinable>(joinables);
  }

  @Override
  public void join(long timeoutMillis) {
    // timeoutMillis is one budget shared by all joinables, not a per-joinable timeout: with 1000
    // ms and a first join taking 700 ms, the second gets about 300 ms.
    long startTime = System.currentTimeMillis();
    final long totalTimeoutMillis = timeoutMillis;
    Throwable t = null;

    for (Joinable j : this.joinables) {
      // Once the budget is used up, remaining joinables are skipped. Joining them with zero could
      // wait forever, since Thread.join(0) does. A non-positive initial timeout skips all of them.
      if (timeoutMillis > 0) {
        try {
          // A failure does not stop the loop; only the first one is kept and handed to the handler
          // after every joinable was tried.
          j.join(timeoutMillis);
        } catch (Throwable thrown) {
          if (t == null) {
            t = thrown;
          }
        }

        // Recomputed from the start time even after a failure, so time spent in a throwing join
        // still counts against the budget.
        timeoutMillis = totalTimeoutMillis - (System.currentTimeMillis() - startTime);
      }
    }

    if (t != null) {
      // Whether anything propagates to the caller is up to the handler.
      this.exceptionHandler.handleException(t);
    }
  }

  @Override
  public void join() {
    Throwable t = null;

    for (Joinable j : this.joinables) {
      try {
        j.join();
      } catch (Throwable thrown) {
        if (t == null) {
          t = thrown;
        }
      }
    }

    if (t != null) {
      this.exceptionHandler.handleException(t);
    }
  }

  @Override
  public void setExceptionHandler(final ExceptionHandler exceptionHandler) {
    this.exceptionHandler = exceptionHandler;
  }

  /**
   * Changes the relay Joinables been used to provide this composite join functions.
   *
   * @param joinables The internal collection of Joinables
   */
  public void setJoinables(final List<Joinable> joinables) {
    this.joinables = joinables;
  }
}
