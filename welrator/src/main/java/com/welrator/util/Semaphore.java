/*
 * Holds a boolean under the object's monitor; set wakes every waiter only when the value actually
 * changes.
 */
package com.welrator.util;

public class Semaphore {
  private boolean value = false;
  
  public Semaphore(boolean value) {
    this.value = value;
  }

  public Semaphore() {
  }

  public final synchronized void set(boolean newValue) {
    if (value==newValue) return;
    value = newValue;
    notifyAll();
  }

  public final synchronized boolean get() {
    return value;
  }

  /**
   * Waits once and returns the current value, whether woken by set, by timeout or spuriously.
   */
  public final synchronized boolean waitFor(long millis) throws InterruptedException {
    wait(millis);
    return value;
  }
  
  public final synchronized boolean waitFor(boolean forValue, long millis) throws InterruptedException {
    // Quick exit
    if (value==forValue) return true;

    long begTime = System.currentTimeMillis();
    for (;;) {
      wait(millis);
      if (value==forValue) return true;
      long endTime = System.currentTimeMillis();
      long delta = endTime - begTime;
      // The remaining time shrinks by each elapsed slice: waiting 1000 ms and being woken after
      // 300 with no match waits 700 more.
      if (delta>=millis) return false;
      millis -= delta;
      begTime = endTime;
    }
  }
}
