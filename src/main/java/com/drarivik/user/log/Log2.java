/*
 * Forwards debug, error and warn messages to one static LogSink. While no sink is set, or after
 * setSink(null), every message is silently dropped.
 */
package com.drarivik.user.log;

/**
 * 日志
 */
public final class Log2 {

    private static LogSink sink = null;
    /**
     * 设置日志输出器
     * @param s 如果传null，则日志不会被输出
     */
    public static void setSink(LogSink s) {
        sink = s;
    }

    public static void debug(String tag, String msg) {
        if (sink != null) {
            sink.debug(tag, msg);
        }
    }


    public static void error(String tag,String msg){
        if (sink != null) {
            sink.error(tag, msg);
        }
    }

    public static void warn(String tag, String msg){
        if (sink != null) {
            sink.warn(tag, msg);
        }
    }

}
