/*
 * Static entry point of the logging system. Callers pass a feature and some text; KLog turns them
 * into a "[feature] text" message, tags it with the caller's code location, and LogWriter puts it
 * on the shared LogQueue. The dispatcher's worker thread then hands each record to the appenders.
 * init must run first, with a config that has a Context; until then the queue is closed and
 * records are dropped. Any failure while enqueuing triggers reset, which tears the pipeline down
 * and runs init again with the same config.
 */
package com.drarivik.common.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class KLog {
	private static LogConfig config;
	/**
	 * The queue, writer and dispatcher are shared for the whole process; the writer and dispatcher
	 * keep this queue in their own static fields.
	 */
	private static LogQueue queue = new LogQueue();
	private static LogWriter writer = new LogWriter(queue);
	private static LogDispatcher dispatcher = new LogDispatcher(queue);
	private static boolean enabled = false;

	public enum KLogFeature {

		alone,

		login, // 登陆
		regist, // 注册
		userother, // 用户其他操作
		scan,
		backup, // 备份
		restore, // 还原
		delete, // 删除
		pay, // 支付
		browser, // 浏览器（WEB）
		openapi, // OPENAPI
		savespace,
		contarrange,// 联系人归档
		toulan,
		moment,
		bindphone //绑定手机

	}

	public static void init(LogConfig config2) {
		if (config2 == null) {
			return;
		}
		synchronized (KLog.class) {
			config = config2;
			// Without a Context the config is still stored, but logging stays disabled: clearLogs
			// and clearAllLogs return false, and the queue is never opened.
			if (config.getContext() == null) {
				enabled = false;
				return;
			}
			InternalLogAppender
					.getInstance(config)
					.setDir(config.getInternalLogDir());
			ExternalLogAppender
					.getInstance(config)
					.setDir(config.getExternalLogDir());
			enabled = true;
			queue.open();
			dispatcher.attach(config);
		}
	}

	/**
	 * Closing the queue discards pending records; init is called after the lock is released and
	 * takes the lock again itself.
	 */
	private static void reset() {
		LogConfig oldConfig = config;
		if (oldConfig == null) {
			return;
		}
		synchronized (KLog.class) {
			dispatcher.detach();
			queue.close();

			enabled = false;
			config = null;
		}
		init(oldConfig);
	}

	/**
	 * Returns {summary, length}. The summary joins the first six stack trace lines, each followed
	 * by ";", and the length is that of the full trace. For null it returns an empty summary and
	 * "-1".
	 */
	public static String[] summarize(Exception ex) {
		String[] out = new String[2];
		String summary = "";
		int len = -1;
		if (ex != null) {
			summary = KLog.stackTraceToString(ex);
			len = summary.length();
			String[] lines = new String[0];
			try {
				lines = summary.split("\n");
				summary = "";
			} catch (Exception e) {
			}
			for (int i = 0; i < lines.length; ++i) {
				summary += lines[i] + ";";
				if (i >= 5) {
					break;
				}
			}
		}
		out[0] = summary;
		out[1] = "" + len;
		return out;
	}

	public static String getLogDir(LogConfig config2) {
		return InternalLogAppender.getInstance(config2).getLogDir();
	}

	public static boolean clearLogs() {
		synchronized (KLog.class) {
			if (!enabled) {
				return false;
			}
			dispatcher.clearLogs(config);
			return true;
		}
	}

	public static boolean clearAllLogs() {
		synchronized (KLog.class) {
			if (!enabled) {
				return false;
			}
			dispatcher.clearAllLogs();
			return true;
		}
	}

	public static void debug(KLogFeature f, String content) {
		String callerStr = callerLocation();
		String msg = formatMessage(f, content);
		try {
			writer.writeDebug(callerStr, msg);
		} catch (Exception e) {
			e.printStackTrace();
			KLog.reset();
		}
	}

	public static void logThrowable(String msg, Throwable tr) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		try {
			// Unlike the other methods, msg becomes the tag here and the stack trace becomes the
			// message.
			writer.writeInfo(msg, sw.toString());
		} catch (Exception e) {
			e.printStackTrace();
			KLog.reset();
		}
	}

	public static String stackTraceToString(Exception ex) {
		String out = "";
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			out = sw.toString();
		} catch (Exception e) {
		}
		return out;
	}

	public static void info(KLogFeature f, String content) {
		String callerStr = callerLocation();
		String msg = formatMessage(f, content);
		try {
			writer.writeInfo(callerStr, msg);
		} catch (Exception e) {
			e.printStackTrace();
			KLog.reset();
		}
	}

	/**
	 * Warnings are written at info level, the level between debug and error.
	 */
	public static void warn(KLogFeature f, String content) {
		info(f, content);
	}

	public static void error(KLogFeature f, String content) {
		String callerStr = callerLocation();
		String msg = formatMessage(f, content);
		try {
			writer.writeError(callerStr, msg);
		} catch (Exception e) {
			e.printStackTrace();
			KLog.reset();
		}
	}

	/**
	 * Skips frames up to the first KLog.java frame, then any UserSdkLog.java or KUserSdkLog.java
	 * frames, and formats the next frame as "Class.method(File:line)"; returns an empty string if
	 * no such frame follows.
	 */
	private static String callerLocation() {
		boolean klogClass = false;
		StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
		StringBuffer buf = new StringBuffer();
		String fileName;
		for (StackTraceElement s : stacks) {
			fileName = s.getFileName();
			if ("KLog.java".equals(fileName)) {
				klogClass = true;
				continue;
			}
			if (klogClass) {
				if("UserSdkLog.java".equals(fileName)
						|| "KUserSdkLog.java".equals(fileName)){
					klogClass = true;
					continue;
				}
				else{
					buf.append(s.getClassName()).append(".");
					buf.append(s.getMethodName()).append("(");
					buf.append(s.getFileName()).append(":");
					buf.append(s.getLineNumber()).append(")");
					break;
				}
			}
		}
		return buf.toString();
	}

	/**
	 * A null feature prints as "default" and null content is left out, so info(backup, "done")
	 * gives "[backup] done".
	 */
	private static String formatMessage(KLogFeature f, String content) {
		StringBuilder buf = new StringBuilder();
		buf.append("[");
		if (f == null) {
			buf.append("default");
		} else {
			buf.append(f);
		}
		buf.append("] ");
		if (content != null) {
			buf.append(content);
		}
		return buf.toString();
	}
}
