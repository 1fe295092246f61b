/*
 * Provides one shared file appender that logs into the app's private storage, working out the
 * folder from the Context the first time getLogDir needs it.
 */
package com.drarivik.common.utils.Log;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public final class InternalLogAppender extends FileLogAppender {
  private static InternalLogAppender instance = null;
  private Context context = null;
  
  public synchronized static InternalLogAppender getInstance(LogConfig config) {
    if (instance == null) {
      instance = new InternalLogAppender(config);
    }
    return instance;
  }
  
  private InternalLogAppender(LogConfig config) {
    super(config);
    this.context = config.getContext();
  }
  
  @Override
  public final String getLogDir() {
    // A folder set through setDir is used as is. Otherwise the files folder, or the
    // "/data/data/<package>/files" fallback, gets "/logs" appended, so "/x/files" becomes
    // "/x/files/logs".
    if (TextUtils.isEmpty(this.dir)) {
      File fileDir = this.context.getFilesDir();
      String dir = null;
      if (null != fileDir) {
        dir = fileDir.getPath();
      }
      this.dir = (TextUtils.isEmpty(dir)) ? ("/data/data/"
          + this.context.getPackageName() + "/files") : dir;
      this.dir += "/logs";
    }
    return this.dir;
  }
}
