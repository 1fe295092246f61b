package com.drarivik.user.log;

/**
 * 日志输出器（如果需要输出日志的话，请自己实现接口）
 */
public interface LogSink {

    /**
     * 调试信息
     */
    void debug(String tag, String msg);

    /**
     * 错误信息
     */
    void error(String tag, String msg);

    /**
     * 告警信息
     */
    void warn(String tag, String msg);

}
