/*
 * Writes log lines into one of two rotating files in the folder given by getLogDir, which
 * subclasses override. The worker calls isEnabled before each write; it picks or rotates the file
 * and opens the shared stream in append mode. write then formats and appends one line. close
 * releases the stream, so the next isEnabled call reopens it. Records below the level threshold,
 * which starts at 2000, are skipped.
 */
package com.drarivik.common.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;

public abstract class FileLogAppender extends LogAppender {
	
  protected OutputStream stream = null;
  protected String dir = null;
  protected final String filePrefix;
  
  FileLogAppender(LogConfig config) {
    super.setLevel(2000);
    // 首先不能为null，然后不能为空串，否则都设成android_log
    String preName = config.getLogDir();
    // The config's getLogDir value becomes a file name prefix, not a folder: "app" gives files
    // "app_1" and "app_2", and null or empty gives "android_log_1" and "android_log_2".
    this.filePrefix = (null == preName || preName.length() == 0 ? "android_log"
        : preName)
        + "_";
  }
  
  public String getLogDir() {
	  return this.dir;
  }
  
  public final void setDir(String dir){
	  this.dir = dir;
  }
  
  @Override
  public final boolean isEnabled() {
    File file = null;
    try {
      if (null != getLogDir()) {
        File d = new File(getLogDir());
        if (!d.exists()) {
          d.mkdirs();
        }
        if (d.exists()) {
          final long maxFileSize = 1024 * 512;
          int i = 1;
          boolean over = true;
          // Uses the first of the two files that is missing or smaller than 512 KiB (524288
          // bytes); over stays true only if both exist and are full.
          for (; i <= 2; ++i) {
            file = new File(getLogDir(), this.filePrefix + i);
            if (!file.exists()) {
              over = false;
              break;
            }
            if (file.exists() && file.length() < maxFileSize) {
              over = false;
              break;
            }
          }
          // With both files full, file 1 is deleted, file 2 is renamed to file 1, and a new file 2
          // is opened, so only the two newest files are kept.
          if (over) {
            for (int j = 1; j <= 2; ++j) {
              file = new File(getLogDir(), this.filePrefix + j);
              if (j == 1) {
                file.delete();
              } else {
                file.renameTo(new File(getLogDir(), this.filePrefix + (j - 1)));
              }
            }
            file = new File(getLogDir(), this.filePrefix + 2);
          }
        }
      }
      if (null != file) {
        // An already open stream is kept, so the file chosen above takes effect only after close.
        if (null == this.stream) {
          this.stream = new FileOutputStream(file, true);
        }
        return true;
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return false;
  }
  
  @Override
  public final void close() {
    if (null != this.stream) {
      try {
        this.stream.close();
        this.stream = null;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

@Override
public final void write(int level, String tag, String message) {
	try {
		if (null == this.stream) {
			return;
		} else if (level >= getLevel()) {
			final OutputStream stream = this.stream;
			try {
				PrintWriter ps = new PrintWriter(stream);
				StringBuffer str = new StringBuffer();
				Date date = 0L > 0L ? new Date(0L) : new Date();
				str.append(LogDispatcher.dateFormat.format(date));
				str.append(" [");
				// Only levels of exactly 3000 and 2000 get their own label; any other level prints
				// as DEBUG.
				if (level == 3000) {
					str.append("ERROR");
				} else if (level == 2000) {
					str.append("INFO");
				} else {
					str.append("DEBUG");
				}
				str.append(" ] ");
				str.append(message);
				str.append(" [ ");
				str.append(tag);
				str.append(" ] ");
				str.append("\r");
				ps.println(str.toString());
				ps.flush();
			} catch (Exception e) {
			} catch (Error e) {
				System.gc();
			}
			this.stream.flush();
		}
	} catch (IOException e) {
		e.printStackTrace();
	}
  }
}
