/*
 * Sends records to Android's logcat through one shared instance that needs no opening or closing.
 */
package com.drarivik.common.utils.Log;

import android.util.Log;

public final class LogcatAppender extends LogAppender {
  public static final LogcatAppender instance = new LogcatAppender();
  
  private LogcatAppender() {
    super.setLevel(2000);
  }
  
  @Override
  public final boolean isEnabled() {
    return true;
  }
  
  public final void close() {
  }
  
  public final void write(int level, String tag, String message) {
    if (level >= getLevel()) {
      StringBuilder buf = new StringBuilder();
      buf.append(message);
      buf.append(" [ ");
      buf.append(tag);
      buf.append(" ] ");
      // With the default threshold of 2000 only info and error lines pass; levels below 1000 print
      // nothing even if the threshold is lowered.
      if (level >= 3000) {
        Log.e("KLog.ERROR", buf.toString());
      } else if (level >= 2000) {
        Log.i("KLog.INFO", buf.toString());
      } else if (level >= 1000) {
        Log.d("KLog.DEBUG", buf.toString());
      }
    }
  }
}
