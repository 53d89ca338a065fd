package com.galroren.thread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Joinable instance that wraps a {@code Runnable} and counts down on a latch when the run() method finishes. The {@code join()}
 * methods then wait on that latch to count down.
 *
 * @see Joinable
 * @see Runnable
 */
public class RunnableJoinable implements Runnable, Joinable {

  /**
   * The latch being waited on.
   */
  private CountDownLatch latch;

  /**
   * The task to join on.
   */
  private Runnable runnable;

  /**
   * Constructor.
   *
   * @param runnable The task to join on
   */
  public RunnableJoinable(final Runnable runnable) {
    this.runnable = runnable;
    // Count of one: the first run opens the latch, and later runs leave it open.
    this.latch = new CountDownLatch(1);
  }

  @Override
  public void run() {
    try {
      this.runnable.run();
    } finally {
      // In finally so a throwing task still releases waiters instead of blocking them forever.
      this.latch.countDown();
    }
  }

  @Override
  public void join(long timeoutMillis) {
    try {
      // Returns on timeout without telling the caller whether the task finished.
      this.latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      // Rethrown unchecked because join declares no checked exceptions; await has already cleared
      // the interrupt status.
      throw new RuntimeException(e);
    }
  }

  @Override
  public void join() {
    try {
      this.latch.await();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
