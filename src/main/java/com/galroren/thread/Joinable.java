package com.galroren.thread;

/**
 * A joinable represents an object that needs to have it's work completed.  This provides a standard interface for
 * allowing objects to do work and then having dependent work to wait for the previous work to be done.
 *
 *
 * @see RunnableJoinable
 * @see ThreadJoinable
 * @see DelegatingJoinable
 */
public interface Joinable {

  /**
   * Attempts to complete the joinable within the provided number of milliseconds and if still unsuccessful, return.
   *
   * @param millis The time to wait before returning
   */
  void join(long millis);

  /**
   * Blocks until the work performed by the joinable is completed.
   */
  void join();
}
