/*
 * Turns debug, info and error calls into records with levels 1000, 2000 and 3000, and puts them on
 * the queue given to the most recently constructed LogWriter.
 */
package com.drarivik.common.utils.Log;

public final class LogWriter {
  private static LogQueue queue;
  
  public LogWriter(LogQueue l) {
	  queue = l;
  }

  public static void writeDebug(String tag, String message)
      throws InterruptedException {
    write(1000, tag, message);
  }
  
  public static void writeInfo(String tag, String message)
      throws InterruptedException {
    write(2000, tag, message);
}
  
  public static void writeError(String tag, String message)
      throws InterruptedException {
    write(3000, tag, message);
  }
  
  private static void write(int level, String tag, String message)
      throws InterruptedException {
    if (null == queue) {
      return;
    }
    LogRecord Record = new LogRecord(level, tag, message);
    // Blocks while 1000 records are pending, and the InterruptedException reaches the caller.
    queue.enqueue(Record);
  }
}
