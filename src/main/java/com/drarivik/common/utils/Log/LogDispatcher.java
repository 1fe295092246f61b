/*
 * Owns the process-wide appender list and starts the LogWorker thread that drains the shared queue
 * into it. The static handlers list is also the lock shared by the worker, attach, detach and the
 * clear methods, so appenders are not changed while a record is being written. FileLogAppender
 * reads dateFormat when stamping lines.
 */
package com.drarivik.common.utils.Log;

import com.drarivik.common.utils.FileUtils2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class LogDispatcher {
  static ArrayList<LogAppender> handlers = new ArrayList<LogAppender>();
  static SimpleDateFormat dateFormat = null;
  static LogQueue queue;
  private LogWorker worker = null;
  
  static {
    try {
      dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    } catch (Exception e) {
      e.printStackTrace();
      dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
          Locale.getDefault());
    } catch (Error e) {
      dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
          Locale.getDefault());
    }
  }
  
  public LogDispatcher(LogQueue q) {
	  queue = q;
  }

  /**
   * Adds the internal file appender and the logcat appender on every call, and creates and starts
   * the worker only when none is running.
   */
  public final void attach(LogConfig config) {
    synchronized (handlers) {
      addHandler(InternalLogAppender.getInstance(config));
      addHandler(LogcatAppender.instance);
      if (this.worker == null) {
        this.worker = new LogWorker(this);
      }
      // Starting a thread twice throws IllegalThreadStateException, which is ignored here.
      try {
        if (!this.worker.isAlive()) {
          this.worker.start();
        }
      } catch (IllegalThreadStateException e) {
      }
      
    }
  }
  
  /**
   * The interrupt wakes the worker from its blocking take so its run loop ends; the next attach
   * then builds a new worker.
   */
  public final void detach() {
    synchronized (handlers) {
      for (LogAppender h : handlers) {
        h.close();
      }
      handlers.clear();
      if (this.worker != null) {
        this.worker.interrupt();
        this.worker = null;
      }
    }
  }

  // Adds the external appender, refills its "phone" folder with the internal logs
  // and the database files, and lowers all appenders to debug level.
  public static void clearLogs(LogConfig config) {
    synchronized (handlers) {
      if(!handlers.contains(ExternalLogAppender.getInstance(config))){
    	  addHandler(ExternalLogAppender.getInstance(config));
      }
      
      String srcDir = ExternalLogAppender.getInstance(config).getLogDir()
    		  +  "/phone";
      String desDir = InternalLogAppender.getInstance(config).getLogDir();
	
  	// Only direct children are deleted, since File.delete leaves non-empty subfolders in place.
  	File[] children = new File(srcDir).listFiles();
  	if (children != null) {
  		for (int i = 0; i < children.length; i++)
  			children[i].delete();
  	}
  	FileUtils2.copyDirContents(desDir,srcDir);  	
  	// The parent of the "test" database path is the app's database folder, and its files are
  	// copied too.
  	if(config.getContext().getDatabasePath("test")!=null){
  		FileUtils2.copyDirContents(config.getContext().getDatabasePath("test").getParent(),srcDir);
  	}
      for (LogAppender h : handlers) {
        h.setLevel(1000);
      }
    }
  }

  // Drops the external appender and raises all remaining appenders to error level.
  public static void clearAllLogs() {
    synchronized (handlers) {
      removeHandler(ExternalLogAppender.instance);
      for (LogAppender h : handlers) {
        h.setLevel(3000);
      }
    }
  }
  
  private static boolean addHandler(LogAppender h) {
    synchronized (handlers) {
      return handlers.add(h);
    }
  }
  
  private static boolean removeHandler(LogAppender h) {
    // ExternalLogAppender.instance stays null until getInstance is first called.
    if (h == null)
      return false;
    synchronized (handlers) {
      return handlers.remove(h);
    }
  }
}
