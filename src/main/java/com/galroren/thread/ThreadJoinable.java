package com.galroren.thread;

/**
 * A {@code Joinable} implementation that wraps a thread and provides it's join functionality.
 *
 * @see Joinable
 */
public class ThreadJoinable implements Joinable {

  /**
   * The thread to join on.
   */
  private Thread thread;

  /**
   * Constructor.
   *
   * @param thread The thread to wrap
   */
  public ThreadJoinable(final Thread thread) {
    this.thread = thread;
  }

  @Override
  public void join(final long timeoutMillis) {
    try {
      // A timeout of 0 waits forever, as Thread.join does; a negative timeout throws
      // IllegalArgumentException.
      this.thread.join(timeoutMillis);
    } catch (InterruptedException e) {
      // Wrapped unchecked because join declares no checked exceptions; the interrupt status is
      // already cleared.
      throw new RuntimeException(e);
    }
  }

  @Override
  public void join() {
    try {
      this.thread.join();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
