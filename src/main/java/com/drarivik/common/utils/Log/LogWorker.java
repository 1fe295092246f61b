/*
 * Runs as a thread that takes records off the dispatcher's queue and offers each one to every
 * registered appender in turn.
 */
package com.drarivik.common.utils.Log;

import java.util.List;

public final class LogWorker extends Thread {
  final LogDispatcher dispatcher;
  
  public LogWorker(LogDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }
  
  @Override
  public final void run() {
    super.run();
    LogRecord Record;
    int level;
    List<LogAppender> handlers;
    String tag;
    String message;
    try {
      while (true) {
        Record = LogDispatcher.queue.dequeue();
        if (Record != null) {
          synchronized (LogDispatcher.handlers) {
            level = Record.level;
            tag = Record.tag;
            message = Record.message;
            handlers = LogDispatcher.handlers;
            for (LogAppender h : handlers) {
              // isEnabled opens a file appender's stream, and close runs for every appender after
              // each record, so files are reopened for every record.
              if ((level >= h.getLevel()) && h.isEnabled()) {
                h.write(level, tag, message);
              }
              h.close();
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
