/*
 * Base for log outputs: holds a level threshold and declares the write, isEnabled and close calls
 * that the worker makes for each record.
 */
package com.drarivik.common.utils.Log;

public abstract class LogAppender {
  private int level;
  
  public final void setLevel(int level) {
    this.level = level;
  }
  
  public final int getLevel() {
    return level;
  }
  
  public abstract void write(int level, String tag, String message);
  
  public abstract boolean isEnabled();
  
  public abstract void close();
}
