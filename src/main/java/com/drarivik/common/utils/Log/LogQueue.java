/*
 * Wraps a fair blocking queue of up to 1000 records that exists only between open and close; while
 * it is closed, enqueue drops records and dequeue returns null at once.
 */
package com.drarivik.common.utils.Log;

import java.util.concurrent.ArrayBlockingQueue;

public final class LogQueue {
  private ArrayBlockingQueue<LogRecord> buffer;
  
  public LogQueue() {
  }
  
  public final void enqueue(LogRecord Record)
      throws InterruptedException {
    if (null == this.buffer) {
      return;
    }
    this.buffer.put(Record);
  }
  
  public final LogRecord dequeue()
      throws InterruptedException {
    if (null == this.buffer) {
      return null;
    }
    return this.buffer.take();
  }
  
  public final void open() {
    // Reopening replaces the buffer and discards any pending records.
    this.buffer = new ArrayBlockingQueue<LogRecord>(1000, true);
  }
  
  public final void close() {
    if (null != this.buffer) {
      this.buffer.clear();
      this.buffer = null;
    }
  }
}
