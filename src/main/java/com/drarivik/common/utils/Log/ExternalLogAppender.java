/*
 * Provides one shared file appender whose log folder is on external storage and is chosen lazily
 * in getLogDir; FileLogAppender supplies rotation and writing.
 */
package com.drarivik.common.utils.Log;

import android.os.Environment;
import android.text.TextUtils;

public final class ExternalLogAppender extends FileLogAppender {
  static ExternalLogAppender instance = null;
  
  public synchronized static ExternalLogAppender getInstance(LogConfig config) {
	if(instance == null){
		instance = new ExternalLogAppender(config);
	}
    return instance;
  }
  
  private ExternalLogAppender(LogConfig config) {
    super(config);
  }
  
  @Override
  public final String getLogDir() {
    // If storage is not mounted, dir is returned unchanged and may be null, and isEnabled then
    // reports false.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		if (TextUtils.isEmpty(dir)) {
			dir = Environment.getExternalStorageDirectory() + "/CM_Backup/Backup/Log";
		}
	}

    return dir;
  }

}
